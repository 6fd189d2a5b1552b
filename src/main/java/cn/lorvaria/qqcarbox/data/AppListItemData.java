/*
 * Immutable row for the app list, built from each JSON entry in PhoneassistCollection; imageUrl is
 * null when litpic was missing and token empty when absent.
 */
package cn.lorvaria.qqcarbox.data;

public class AppListItemData {
    private int id;
    private String name;
    private String imageUrl;
    private String token;

    public AppListItemData(int id, String name, String imageUrl, String token) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getToken() {
        return token;
    }
}
