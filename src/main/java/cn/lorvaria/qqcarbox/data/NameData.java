/*
 * Holds a name together with two integer values, type and drawable, all set once by the
 * constructor and read only through the getters.
 */
package cn.lorvaria.qqcarbox.data;

public class NameData {
    private String name;
    private int type;
    private int drawable;

    public NameData(String name, int type, int drawable) {
        this.name = name;
        this.type = type;
        this.drawable = drawable;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getDrawable() {
        return drawable;
    }
}
