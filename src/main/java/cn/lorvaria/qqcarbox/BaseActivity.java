/*
 * Base activity for the app's pages: initTitleBar fills the shared title bar and makes its back
 * button call finish.
 */
package cn.lorvaria.qqcarbox;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

/**
 * initTitleBar finds tv_title and btn_back in the current content view, so each subclass calls it
 * after setContentView; subclasses that override finish also take effect on that button.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 标题栏（layout/title_bar）：显示标题，返回键关闭页面
     */
    protected void initTitleBar(CharSequence title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
