/*
 * Shows one article and toggles it as a favourite. The article object starts from the "aid",
 * "title" and "litpic" extras so collecting works at once, then loadArticle fills the other fields
 * and the body from the server. The collect state is read from CollectDao each time, so the button
 * text follows the database rather than a local flag.
 */
package cn.lorvaria.qqcarbox;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.dao.CollectDao;
import cn.lorvaria.qqcarbox.data.CollectData;
import cn.lorvaria.qqcarbox.util.NetAddress;
import cn.lorvaria.qqcarbox.util.StringUtils;
import cn.lorvaria.qqcarbox.util.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情，可收藏
 */
public class NewsDetailActivity extends BaseActivity {

    /**
     * One shared instance: the collect button saves whatever fields it holds at click time, so a
     * save before the response arrives stores only aid, title and litpic.
     */
    private final CollectData article = new CollectData();
    private Button btnCollect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // The aid arrives as a string extra and must parse as an int; ImagePagerAdapter passes
        // BannerData's String aid here.
        article.setAid(Integer.parseInt(getIntent().getStringExtra("aid")));
        article.setTitle(getIntent().getStringExtra("title"));
        article.setLitpic(getIntent().getStringExtra("litpic"));
        initTitleBar(article.getTitle());
        ((TextView) findViewById(R.id.tv_newsraiders_title)).setText(article.getTitle());
        btnCollect = (Button) findViewById(R.id.btn_collect);
        btnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectDao dao = CollectDao.getInstance(NewsDetailActivity.this);
                // An empty query result means not yet collected, so the click saves; otherwise it
                // deletes by aid, which makes the button a toggle.
                if (dao.queryCollectData(article.getAid()).isEmpty()) {
                    dao.saveCollectData(article);
                    ToastUtils.show(NewsDetailActivity.this, "收藏成功");
                } else {
                    dao.delete(article.getAid());
                    ToastUtils.show(NewsDetailActivity.this, "已取消收藏");
                }
                // Re-reads the database so the label matches the stored state after either branch.
                showCollectState();
            }
        });
        showCollectState();
        loadArticle();
    }

    private void showCollectState() {
        boolean collected = !CollectDao.getInstance(this).queryCollectData(article.getAid()).isEmpty();
        btnCollect.setText(collected ? "已收藏" : "收藏");
    }

    private void loadArticle() {
        // NetAddress builds the show URL with the aid as its only extra parameter.
        String url = NetAddress.getSearchFullUrl("m=Article&a=show",
                new String[][]{{"aid", String.valueOf(article.getAid())}});
        MainApplication.queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A status other than 1 gets the same network toast as a failed request, and
                    // the page keeps the extra's title with no body.
                    if (response.getInt("status") != 1) {
                        showError();
                        return;
                    }
                    JSONObject data = response.getJSONObject("data");
                    // The server title replaces the extra's title in the header text, but the
                    // title bar keeps the title set in onCreate.
                    article.setTitle(data.getString("title"));
                    article.setShortTitle(data.optString("shorttitle"));
                    article.setDesc(data.optString("description"));
                    article.setPubdate(data.optString("pubdate"));
                    // Keeps the litpic passed in the extras when the response has none; the other
                    // optional fields become empty strings when missing.
                    article.setLitpic(data.optString("litpic", article.getLitpic()));
                    article.setArcurl(data.optString("arcurl"));
                    ((TextView) findViewById(R.id.tv_newsraiders_title)).setText(article.getTitle());
                    ((TextView) findViewById(R.id.tv_newsraiders_date)).setText(
                            StringUtils.friendly_time(article.getPubdate()) + "  " + data.optString("writer"));
                    ((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(null, data.optString("body"),
                            "text/html", "utf-8", null);
                } catch (JSONException e) {
                    showError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError();
            }
        }));
    }

    private void showError() {
        ToastUtils.show(this, "网络状态不好哦,请检查网络是否正常");
    }
}
