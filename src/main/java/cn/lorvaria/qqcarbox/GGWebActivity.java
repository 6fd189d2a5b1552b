/*
 * Shows the "weburl" extra in a JavaScript-enabled WebView, titled with the "webtitle" extra.
 */
package cn.lorvaria.qqcarbox;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内网页：extra "webtitle" 为标题，"weburl" 为地址
 */
public class GGWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initTitleBar(getIntent().getStringExtra("webtitle"));
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Loading each clicked link into this same WebView and returning true keeps navigation
            // inside the page instead of handing the link to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("weburl"));
    }
}
