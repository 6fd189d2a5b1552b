/*
 * Builds request URLs for the API and turns its JSON replies into NewsRaiders, BannerData or small
 * Object arrays. Every list reader goes through parseNews, which rejects any reply whose status is
 * not 1 and maps each element of the data array. The public wrappers either turn that failure into
 * an empty list or pass it to a GetDataBackcall's errorBackcall. Query values are URL-encoded as
 * UTF-8; parameter names and the action are not.
 */
package cn.lorvaria.qqcarbox.util;

import cn.lorvaria.qqcarbox.data.BannerData;
import cn.lorvaria.qqcarbox.data.NewsRaiders;
import cn.lorvaria.qqcarbox.webinterface.GetDataBackcall;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口地址的拼接与返回数据的解析
 */
public class NetAddress {

    public static final String API_URL = "http://api.example/index.php?";

    /**
     * The action goes straight after the '?' of API_URL, and each pair follows as &name=value. For
     * example, action "a=list" with {{"page","2"}} gives ...?a=list&page=2. Each inner array needs
     * at least two entries.
     */
    public static String getSearchFullUrl(String action, String[][] params) {
        StringBuilder url = new StringBuilder(API_URL).append(action);
        for (String[] param : params) {
            url.append('&').append(param[0]).append('=').append(encode(param[1]));
        }
        return url.toString();
    }

    public static String getUserPwd(String email) {
        // DataTypeMap.NetHeadURL.NEW_PASS is the base; encoding keeps characters such as '+' and
        // '@' intact inside the query value.
        return DataTypeMap.NetHeadURL.NEW_PASS + "/index.php?m=user&a=getpwd&email=" + encode(email);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 列表数据 data 数组 → NewsRaiders；status 不为 1 或数据有误时抛出 JSONException
     */
    private static List<NewsRaiders> parseNews(JSONObject response) throws JSONException {
        // getInt throws when status is missing or not a number, so that case also fails; optInt
        // then puts 0 in the message.
        if (response.getInt("status") != 1) {
            throw new JSONException("status " + response.optInt("status"));
        }
        List<NewsRaiders> list = new ArrayList<NewsRaiders>();
        JSONArray data = response.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            NewsRaiders news = new NewsRaiders();
            // aid is required, so an item without it aborts the whole list. title, pubdate and
            // writer fall back to empty strings, and litpic falls back to null.
            news.setAid(item.getString("aid"));
            news.setTitle(item.optString("title"));
            news.setLitpic(item.optString("litpic", null));
            news.setPubdate(item.optString("pubdate"));
            news.setWriter(item.optString("writer"));
            list.add(news);
        }
        return list;
    }

    public static List<NewsRaiders> getTujianData(JSONObject response) {
        try {
            return parseNews(response);
        } catch (JSONException e) {
            // Any failure, even in a single item, gives an empty list, so callers see an error the
            // same way as no data.
            return new ArrayList<NewsRaiders>();
        }
    }

    /**
     * @return {Boolean next, List&lt;NewsRaiders&gt;}
     */
    public static Object[] getNewsRaidersData(JSONObject response) {
        // optBoolean makes a missing next false, and the flag is read even when parsing failed.
        return new Object[]{response.optBoolean("next"), getTujianData(response)};
    }

    /**
     * @return {List&lt;NewsRaiders&gt;, Integer total}
     */
    public static Object[] getFamousData(JSONObject response) {
        // total becomes 0 when it is absent.
        return new Object[]{getTujianData(response), response.optInt("total")};
    }

    /**
     * 成功时回调 {List&lt;NewsRaiders&gt;, Boolean next}，否则回调 errorBackcall
     */
    public static void getNewsList(GetDataBackcall backcall, JSONObject response) {
        List<NewsRaiders> list;
        try {
            list = parseNews(response);
        } catch (JSONException e) {
            // The message is the exception text; for example, a reply with status 0 gives "status
            // 0".
            backcall.errorBackcall(e.getMessage());
            return;
        }
        // The element order is the reverse of getNewsRaidersData's {next, list}.
        backcall.backcall(new Object[]{list, response.optBoolean("next")});
    }

    public static List<BannerData> getBannerData(JSONObject response) {
        List<BannerData> list = new ArrayList<BannerData>();
        for (NewsRaiders news : getTujianData(response)) {
            // Each banner takes aid, title and litpic in that order; a failed parse gives no
            // banners.
            list.add(new BannerData(news.getAid(), news.getTitle(), news.getLitpic()));
        }
        return list;
    }

    /**
     * @return {Integer status, String msg}
     */
    public static Object[] getUserPwdData(JSONObject response) {
        // A missing status gives 0, and a missing msg gives an empty string.
        return new Object[]{response.optInt("status"), response.optString("msg")};
    }

    public static Object[] getDeleteReply(JSONObject response) {
        // Delete replies have the same status/msg shape, so the same reader serves both.
        return getUserPwdData(response);
    }
}
