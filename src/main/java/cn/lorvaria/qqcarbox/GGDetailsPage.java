/*
 * Loads one app's detail for the "aid" extra, shows its name, description and icon, and lets the
 * download button start DownloadServices with the parsed GGData. The button does nothing until the
 * response has filled addata. When the page was opened with the "isWelcomeadv" extra, leaving it
 * opens MainActivity.
 */
package cn.lorvaria.qqcarbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.data.GGData;
import cn.lorvaria.qqcarbox.util.DataTypeMap;
import cn.lorvaria.qqcarbox.util.DownloadServices;
import cn.lorvaria.qqcarbox.util.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告应用详情，可下载；从启动页广告进入时，离开后进入首页
 */
public class GGDetailsPage extends BaseActivity {

    private int aid;
    /**
     * Null until the detail request succeeds; the download click checks it before starting the
     * service.
     */
    private GGData addata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gg_details);
        initTitleBar("应用详情");
        // Defaults to 0 when the extra is missing; it is sent as the aid query parameter and
        // stored in the GGData.
        aid = getIntent().getIntExtra("aid", 0);
        findViewById(R.id.download_btn_xiazai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addata != null) {
                    Intent intent = new Intent(GGDetailsPage.this, DownloadServices.class);
                    intent.putExtra("addata", addata);
                    startService(intent);
                }
            }
        });
        String url = DataTypeMap.NetHeadURL.HEAD_URL + "m=android&a=detail&aid=" + aid;
        MainApplication.queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // url and name are required, so a response without them ends in the failure
                    // toast with addata still null; litpic and token become empty strings when
                    // absent, and status is fixed at 2.
                    addata = new GGData(aid, data.getString("url"), data.optString("litpic"),
                            data.getString("name"), data.optString("token"), 2);
                    ((TextView) findViewById(R.id.tv_name)).setText(addata.getName());
                    ((TextView) findViewById(R.id.tv_dec)).setText(data.optString("description"));
                    MainApplication.IMAGE_CACHE.get(addata.getLitpic(), (ImageView) findViewById(R.id.iv_icon));
                } catch (JSONException e) {
                    ToastUtils.show(GGDetailsPage.this, "获取数据失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show(GGDetailsPage.this, "获取数据失败");
            }
        }));
    }

    @Override
    public void finish() {
        // The title bar's back button calls finish, so it takes this path too; MainActivity is
        // started before super.finish, so leaving a page reached from the start-up ad lands on the
        // home page.
        if (getIntent().getBooleanExtra("isWelcomeadv", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.finish();
    }
}
