/*
 * Holds a gift's title and card number, set once by the constructor and read only through the
 * getters.
 */
package cn.lorvaria.qqcarbox.data;

public class GiftData {
    private String title;
    private String cardNo;

    public GiftData(String title, String cardNo) {
        this.title = title;
        this.cardNo = cardNo;
    }

    public String getTitle() {
        return title;
    }

    public String getCardNo() {
        return cardNo;
    }
}
