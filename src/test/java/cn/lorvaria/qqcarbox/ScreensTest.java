/*
 * Starts single secondary screens with given extras and checks what they show and start: the web
 * page, ad details, the app recommendation list, the about screen and password recovery. start()
 * sets the intent's component to the given class, so callers pass only extras. The password test
 * runs its cases in order on one screen, switching the active network off for the offline case
 * only.
 */
package cn.lorvaria.qqcarbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.data.GGData;
import cn.lorvaria.qqcarbox.usemanager.UserReturnPwdPage;
import cn.lorvaria.qqcarbox.util.DownloadServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    private static <T extends Activity> T start(Class<T> cls, Intent in) {
        return Robolectric.buildActivity(cls, in.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void webPageShowsTheTitleAndKeepsLinksInside() {
        GGWebActivity a = start(GGWebActivity.class, new Intent()
                .putExtra("webtitle", "游戏推荐").putExtra("weburl", "http://h5game.example/a.html"));
        assertEquals("游戏推荐", text(a, R.id.tv_title));
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals("http://h5game.example/a.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Returning true means the link is not passed on to another app, and the last loaded url
        // shows it was loaded in this same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h5game.example/b.html"));
        assertEquals("http://h5game.example/b.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void adDetailDownloadsTheAppAndLeavesToMainAfterTheSplash() {
        // With isWelcomeadv set, leaving the screen must start MainActivity, as the back check at
        // the end shows.
        GGDetailsPage a = start(GGDetailsPage.class, new Intent().putExtra("aid", 502).putExtra("isWelcomeadv", true));
        waitFor("the app", () -> text(a, R.id.tv_name).equals("赛车助手"));
        assertEquals("赛车游戏攻略工具。", text(a, R.id.tv_dec));
        a.findViewById(R.id.download_btn_xiazai).performClick();
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(DownloadServices.class.getName(), service.getComponent().getClassName());
        GGData ad = (GGData) service.getSerializableExtra("addata");
        // The app's details for aid 502 go into the service intent's GGData unchanged, with status
        // 2.
        assertEquals(Arrays.asList(502, "http://dl.appsite.example/apk/saiche_502.apk", "赛车助手", "tk502", 2),
                Arrays.asList(ad.getAid(), ad.getUrl(), ad.getName(), ad.getToken(), ad.getStatus()));
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appRecommendationRowsOpenTheirDownloadUrl() {
        PhoneassistCollection a = start(PhoneassistCollection.class, new Intent());
        ListView lv = (ListView) a.findViewById(R.id.list);
        waitFor("the apps", () -> lv.getAdapter() != null && lv.getCount() == 3);
        // Row 1 is the second of the three apps.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("赛车助手", ((TextView) row.findViewById(R.id.app_list_item_name_text1)).getText().toString());
        row.findViewById(R.id.download_btn_xiazai).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The row's download button opens a view intent on a market url built from aid 502 and
        // token tk502, instead of starting the download service.
        assertEquals("http://marketapi.lorvaria.cn/index.php?m=android&a=download&aid=502&token=tk502",
                open.getDataString());
    }

    @Test
    public void aboutShowsTheVersion() {
        assertEquals("版本 1.0", text(start(AboutActivity.class, new Intent()), R.id.tv_version));
    }

    @Test
    public void passwordRecoveryChecksTheEmailAndAsksTheServer() {
        UserReturnPwdPage a = start(UserReturnPwdPage.class, new Intent());
        EditText email = (EditText) a.findViewById(R.id.usermanage_username_returnpwd);
        // Cases run in order: empty email, email without "@", the registered email while offline,
        // an unregistered email, then the registered email online.
        String[][] cases = {{"", "注册邮箱不能为空！"}, {"player", "注册邮箱输入不正确!"},
                {"player@appsite.example", "请检查网络是否正常,密码找回失败"},
                {"nobody@appsite.example", "该邮箱未注册"}, {"player@appsite.example", "找回密码邮件已发送"}};
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        for (String[] c : cases) {
            // Only the offline case removes the active network; every other case restores the one
            // captured above.
            shadowOf(cm).setActiveNetworkInfo(c[1].startsWith("请检查") ? null : online);
            email.setText(c[0]);
            a.findViewById(R.id.btn_login_returnpwd_submit).performClick();
            waitFor(c[1], () -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            // only a registered email closes the screen
            assertEquals(c[1].equals("找回密码邮件已发送"), a.isFinishing());
        }
        // With the server stopped, the request fails with the same toast as the offline case, and
        // the progress dialog must be closed.
        server.stop();
        a.findViewById(R.id.btn_login_returnpwd_submit).performClick();
        waitFor("the failure", () -> "请检查网络是否正常,密码找回失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
