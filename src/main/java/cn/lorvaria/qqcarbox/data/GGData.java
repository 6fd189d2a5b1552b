/*
 * Ad or app record; being Serializable lets GGDetailsPage put it into an Intent extra for
 * DownloadServices. MainApplication builds one from the start-page ad and GGDetailsPage from the
 * detail response, both through the full constructor.
 */
package cn.lorvaria.qqcarbox.data;

import java.io.Serializable;

public class GGData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int aid;
    private String url;
    private String litpic;
    private String name;
    private String token;
    /**
     * Taken from the start-ad response, or fixed at 2 when GGDetailsPage builds it;
     * MainApplication also writes this value to statusad and passes it to saveAdverData.
     */
    private int status;

    public GGData() {
    }

    public GGData(int aid, String url, String litpic, String name, String token, int status) {
        this.aid = aid;
        this.url = url;
        this.litpic = litpic;
        this.name = name;
        this.token = token;
        this.status = status;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
