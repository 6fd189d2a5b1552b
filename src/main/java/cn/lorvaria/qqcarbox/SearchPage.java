/*
 * Searches articles within one category by keyword and lists the hits. The "type" extra names the
 * query parameter and the int extra of that same name supplies its value, so a caller must put
 * both. Each search asks for page 1 with 20 results and shows a loading view until the reply.
 */
package cn.lorvaria.qqcarbox;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.lorvaria.qqcarbox.adapter.NewsRaidersAdapter;
import cn.lorvaria.qqcarbox.data.NewsRaiders;
import cn.lorvaria.qqcarbox.util.NetAddress;
import cn.lorvaria.qqcarbox.util.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * 在一个分类（extra "type" 指定参数名，值为同名的 int extra）内按关键字搜索文章
 */
public class SearchPage extends BaseActivity {

    private EditText etSearch;
    private ListView listView;
    private View noResult;
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initTitleBar("搜索");
        etSearch = (EditText) findViewById(R.id.et_search);
        listView = (ListView) findViewById(R.id.list);
        noResult = findViewById(R.id.tv_search_none_result);
        loading = findViewById(R.id.loading_tishi);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(etSearch.getText().toString().trim());
            }
        });
    }

    /**
     * The click handler trims the keyword first, so input of only spaces counts as empty and sends
     * no request.
     */
    private void search(String keyword) {
        if (keyword.length() == 0) {
            ToastUtils.show(this, "请输入搜索内容");
            return;
        }
        String type = getIntent().getStringExtra("type");
        // Example: with type "x" and an int extra x of 5, the parameters are x=5, keyword, page=1
        // and pageSize=20; a missing int extra sends 0.
        String url = NetAddress.getSearchFullUrl("m=Article&a=lists", new String[][]{
                {type, String.valueOf(getIntent().getIntExtra(type, 0))},
                {"keyword", keyword},
                {"page", "1"},
                {"pageSize", "20"}});
        // The loading view shows and the no-result view hides before each request, so an old empty
        // state does not stay up during a new search.
        loading.setVisibility(View.VISIBLE);
        noResult.setVisibility(View.GONE);
        MainApplication.queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(JSONObject response) {
                // Element 1 of NetAddress's result is taken as the article list; each search
                // replaces the adapter, and the no-result view shows only for an empty list.
                List<NewsRaiders> list = (List<NewsRaiders>) NetAddress.getNewsRaidersData(response)[1];
                loading.setVisibility(View.GONE);
                listView.setAdapter(new NewsRaidersAdapter(SearchPage.this, list, listView, 0));
                noResult.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the previous results stay in the list; only the loading view is hidden.
                loading.setVisibility(View.GONE);
                ToastUtils.show(SearchPage.this, "网络状态不好哦,请检查网络是否正常");
            }
        }));
    }
}
