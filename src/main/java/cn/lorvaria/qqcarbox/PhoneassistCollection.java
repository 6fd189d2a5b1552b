/*
 * Fetches the first page of the app list, turns each entry into an AppListItemData and shows them
 * through PhoneassistAdatper. Only page 1 is requested.
 */
package cn.lorvaria.qqcarbox;

import android.os.Bundle;
import android.widget.ListView;

import cn.lorvaria.qqcarbox.adapter.PhoneassistAdatper;
import cn.lorvaria.qqcarbox.data.AppListItemData;
import cn.lorvaria.qqcarbox.util.DataTypeMap;
import cn.lorvaria.qqcarbox.util.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏推荐：应用市场的应用列表
 */
public class PhoneassistCollection extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phoneassist);
        initTitleBar("游戏推荐");
        final ListView listView = (ListView) findViewById(R.id.list);
        String url = DataTypeMap.NetHeadURL.HEAD_URL + "m=android&a=lists&page=1";
        MainApplication.queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Rows are collected before parsing so that, if an entry fails, the ones before it
                // still appear: the adapter is set after the catch either way, along with the
                // failure toast. Example: if the third of five entries lacks "name", two rows
                // show.
                List<AppListItemData> list = new ArrayList<AppListItemData>();
                try {
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject app = data.getJSONObject(i);
                        // id and name are required; a missing litpic gives null and a missing
                        // token gives an empty string.
                        list.add(new AppListItemData(app.getInt("id"), app.getString("name"),
                                app.optString("litpic", null), app.optString("token")));
                    }
                } catch (JSONException e) {
                    ToastUtils.show(PhoneassistCollection.this, "获取数据失败");
                }
                listView.setAdapter(new PhoneassistAdatper(PhoneassistCollection.this, list));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error no adapter is set, so the list stays empty.
                ToastUtils.show(PhoneassistCollection.this, "获取数据失败");
            }
        }));
    }
}
