/*
 * Sets up the title bar and shows the app's own version name, read from the package manager, after
 * the prefix "版本 ".
 */
package cn.lorvaria.qqcarbox;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitleBar("关于我们");
        // If the lookup ever threw, tv_version would keep whatever text the layout gives it, since
        // the catch does nothing.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText("版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // 自身的包总能找到
        }
    }
}
