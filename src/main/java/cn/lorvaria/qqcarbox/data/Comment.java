/*
 * Immutable record of one comment: a numeric id, author, dateline text and body, all fixed at
 * construction and exposed only through getters.
 */
package cn.lorvaria.qqcarbox.data;

public class Comment {
    private int id;
    private String author;
    private String dateline;
    private String comment;

    public Comment(int id, String author, String dateline, String comment) {
        this.id = id;
        this.author = author;
        this.dateline = dateline;
        this.comment = comment;
    }

    public int getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getDateline() {
        return dateline;
    }

    public String getComment() {
        return comment;
    }
}
