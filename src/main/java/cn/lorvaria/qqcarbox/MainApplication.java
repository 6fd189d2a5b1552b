/*
 * Sets up app-wide state when the process starts: the Volley queue, the image cache and feedback,
 * kept in static fields that activities and adapters use directly. onCreate runs before any
 * activity, so the statics are ready for them. intadvertisementstartpage fetches the start-page
 * ad, records it in a static field, StringUtils, preferences and AddDataDao, then reports through
 * the callback.
 */
package cn.lorvaria.qqcarbox;

import android.app.Application;

import cn.lorvaria.qqcarbox.dao.AddDataDao;
import cn.lorvaria.qqcarbox.data.GGData;
import cn.lorvaria.qqcarbox.util.DataTypeMap;
import cn.lorvaria.qqcarbox.util.StringUtils;
import cn.lorvaria.qqcarbox.util.WecInterface;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.PreferencesUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends Application {

    public static Application gApp;
    public static RequestQueue queue;
    public static ImageCache IMAGE_CACHE;
    /** 启动页广告 */
    public static GGData startAddata;

    @Override
    public void onCreate() {
        super.onCreate();
        gApp = this;
        queue = Volley.newRequestQueue(this);
        IMAGE_CACHE = new ImageCache();
        // The cache is given its name before any page calls IMAGE_CACHE.get to load pictures into
        // ImageViews.
        IMAGE_CACHE.initData(this, "IMAGE_CACHE");
        FeedbackAPI.init(this);
    }

    /**
     * 请求启动页广告：有广告时保存广告数据并回调 success，否则回调 failed
     */
    public void intadvertisementstartpage(final WecInterface callback) {
        String url = DataTypeMap.NetHeadURL.NEW_HEAD_URL() + "m=Advert&a=start&package=" + getPackageName();
        queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any status other than 1 writes statusad as 0 and calls failed; nothing else
                    // is stored.
                    if (response.getInt("status") != 1) {
                        PreferencesUtils.putInt(MainApplication.this, "statusad", 0);
                        callback.failed();
                        return;
                    }
                    JSONObject data = response.getJSONObject("data");
                    int status = data.getInt("status");
                    // Every required field is parsed before anything is stored, so a missing
                    // status, aid, url, litpic or name throws into the catch with no static,
                    // preference or database changed; only token may be absent.
                    GGData gg = new GGData(data.getInt("aid"), data.getString("url"), data.getString("litpic"),
                            data.getString("name"), data.optString("token"), status);
                    // Writes in order: static field, ad id as a string, statusad, litpic as
                    // startadver, the database row; success is called only after all of them.
                    startAddata = gg;
                    StringUtils.adStartPageId = String.valueOf(gg.getAid());
                    PreferencesUtils.putInt(MainApplication.this, "statusad", status);
                    PreferencesUtils.putString(MainApplication.this, "startadver", gg.getLitpic());
                    AddDataDao.getInstance(MainApplication.this).saveAdverData(gg, status);
                    callback.success();
                } catch (JSONException e) {
                    callback.failed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors also report failed, so the caller hears back whether the request
                // or the parsing fails.
                callback.failed();
            }
        }));
    }
}
