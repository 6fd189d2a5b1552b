/*
 * Mutable bean for one news list entry with five string fields: aid, title, litpic, pubdate and
 * writer. It is created empty and filled one setter at a time, as NetAddress.parseNews does for
 * each object in a response's data array.
 */
package cn.lorvaria.qqcarbox.data;

public class NewsRaiders {
    private String aid;
    private String title;
    private String litpic;
    private String pubdate;
    private String writer;

    /**
     * Every field stays null until its setter runs.
     */
    public NewsRaiders() {
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getWriter() {
        return writer;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }
}
