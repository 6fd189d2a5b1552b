/*
 * Robolectric tests of the launch splash: TransitionActivity requests the start ad, stores it and
 * moves on to StartPage even with no ad or no server, and StartPage then shows either a channel
 * background that fades into MainActivity or the ad picture with a skip button. The tests share
 * the static MainApplication.startAddata, StringUtils.adStartPageId and the statusad and
 * startadver preferences, which adPage sets before it builds a page. Ad clicks are checked both
 * for the screen their status picks and for the click the server counts.
 */
package cn.lorvaria.qqcarbox;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.lorvaria.qqcarbox.dao.AddDataDao;
import cn.lorvaria.qqcarbox.data.GGData;
import cn.lorvaria.qqcarbox.util.StringUtils;
import cn.trinea.android.common.util.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    private static final String PIC = "http://img.appsite.example/ad/start_9001.png";
    private Application app;

    @Before
    public void framesFollowTheClock() {
        app = RuntimeEnvironment.getApplication();
        // Paused frames at a fixed 100 ms delay make animation progress follow the test clock, so
        // the step counts in plainSplash are repeatable.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
    }

    /**
     * The array lets the lambda keep the intent it took; getNextStartedActivity removes that
     * intent from the shadow's queue, so a second call would not see it.
     */
    private Intent started(Activity a) {
        Intent[] next = new Intent[1];
        waitFor("a started activity", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Works for explicit intents only; an implicit one such as ACTION_VIEW has no component, so
     * those intents are checked by their action and data instead.
     */
    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    private StartPage adPage(int aid, int status, String pic) {
        PreferencesUtils.putInt(app, "statusad", status);
        PreferencesUtils.putString(app, "startadver", pic);
        MainApplication.startAddata = new GGData(aid, "http://ad.example/" + aid, pic, "ad" + aid, "t", status);
        StringUtils.adStartPageId = String.valueOf(aid);
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        waitFor("the ad picture", () -> shown(page));
        return page;
    }

    private static boolean shown(StartPage page) {
        ImageView ad = page.findViewById(R.id.start_adr);
        return ad.getVisibility() == View.VISIBLE && ((BitmapDrawable) ad.getDrawable()).getBitmap() != null;
    }

    @Test
    public void startAdRequestSavesTheAdThenStartPageStartsWithOrWithoutIt() throws Exception {
        MainApplication.startAddata = null;
        assertEquals(StartPage.class.getName(), cls(started(Robolectric.buildActivity(TransitionActivity.class).setup().get())));
        assertEquals(9001, MainApplication.startAddata.getAid());
        assertEquals(1, PreferencesUtils.getInt(app, "statusad"));
        assertEquals(PIC, PreferencesUtils.getString(app, "startadver"));
        assertEquals("飞车新赛季", AddDataDao.getInstance(app).getCollectList(PIC).get(0).getName());

        JSONObject noAd = data();
        noAd.remove("startAd");
        serve(noAd);
        assertEquals(StartPage.class.getName(), cls(started(Robolectric.buildActivity(TransitionActivity.class).setup().get())));
        assertEquals(0, PreferencesUtils.getInt(app, "statusad"));

        // Even with the server gone, the launch must still reach StartPage.
        server.stop();
        assertEquals(StartPage.class.getName(), cls(started(Robolectric.buildActivity(TransitionActivity.class).setup().get())));
    }

    @Test
    public void plainSplashShowsTheChannelPictureSwallowsBackAndStartsMainAfterTheFade() {
        MainApplication.startAddata = new GGData(9001, "u", PIC, "n", "t", 1);
        PreferencesUtils.putInt(app, "statusad", 0);
        plainSplash("baidu", R.drawable.welcome_baidu);
        // Clearing the file that the PreferencesUtils stub uses leaves statusad unset, which reads
        // back as -1, so liqu also gets the plain splash.
        app.getSharedPreferences("trinea_preferences", 0).edit().clear().commit();
        plainSplash("liqu", R.drawable.welcome_liqu);
        // A statusad of 1 without an active network still falls back to the plain splash.
        PreferencesUtils.putInt(app, "statusad", 1);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        plainSplash("official", R.drawable.welcome);
    }

    /**
     * Sets UMENG_CHANNEL before the page is built, then checks the timing: back does not finish
     * the page, nothing has started after 14 steps, and MainActivity has started by step 16.
     */
    private void plainSplash(String channel, int picture) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("UMENG_CHANNEL", channel);
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        assertEquals(picture, shadowOf(page.findViewById(R.id.rl_bg).getBackground()).getCreatedFromResId());
        step();
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        for (int i = 0; i < 13; i++) {
            step();
        }
        assertNull(shadowOf(page).getNextStartedActivity());
        for (int i = 0; i < 2; i++) {
            step();
        }
        assertEquals(MainActivity.class.getName(), cls(shadowOf(page).getNextStartedActivity()));
    }

    @Test
    public void networkAdShowsWithSkipIsSavedAndIsShownFromCacheNextTime() {
        StartPage page = adPage(9001, 1, PIC);
        View jump = page.findViewById(R.id.jump);
        assertEquals(View.VISIBLE, jump.getVisibility());
        assertTrue(Arrays.asList(app.fileList()).contains("start_9001.png"));
        // Two clicks on skip must start MainActivity only once; the null that follows shows there
        // was no second start.
        jump.performClick();
        jump.performClick();
        assertEquals(MainActivity.class.getName(), cls(shadowOf(page).getNextStartedActivity()));
        assertNull(shadowOf(page).getNextStartedActivity());

        // The stored row now differs from the served ad and the server is stopped, so the page can
        // only use the stored row and the picture saved earlier.
        AddDataDao.getInstance(app).saveAdverData(new GGData(9001, "http://cached.example/", PIC, "cached", "t", 1), 1);
        MainApplication.startAddata = null;
        server.stop();
        page = Robolectric.buildActivity(StartPage.class).setup().get();
        // No wait here: the cached picture is expected on screen as soon as setup() returns.
        assertTrue(shown(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.jump).getVisibility());
        page.findViewById(R.id.start_adr).performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(GGWebActivity.class.getName(), cls(web));
        assertEquals("cached", web.getStringExtra("webtitle"));
    }

    @Test
    public void adClicksOpenWhatTheStatusSaysAndAreCounted() {
        Intent web = click(adPage(9001, 1, PIC), 9001, 1);
        assertEquals(GGWebActivity.class.getName(), cls(web));
        assertEquals("ad9001", web.getStringExtra("webtitle"));
        assertEquals("http://ad.example/9001", web.getStringExtra("weburl"));

        Intent detail = click(adPage(9003, 3, "http://img.appsite.example/ad/9003.png"), 9003, 1);
        assertEquals(GGDetailsPage.class.getName(), cls(detail));
        assertEquals(9003, detail.getIntExtra("aid", 0));
        assertTrue(detail.getBooleanExtra("isWelcomeadv", false));

        Intent view = click(adPage(9004, 4, "http://img.appsite.example/ad/9004.png"), 9004, 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://ad.example/9004", view.getDataString());

        // Status 2 starts a service with the ad as addata instead of an activity. With no network,
        // a second click only shows the toast, yet the server's count for 9002 still reaches 2.
        StartPage page = adPage(9002, 2, "http://img.appsite.example/ad/9002.png");
        assertNull(click(page, 9002, 1));
        assertEquals(9002, ((GGData) shadowOf(app).getNextStartedService().getSerializableExtra("addata")).getAid());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(page, 9002, 2);
        assertEquals("无法下载,请检查网络是否正常!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Clears queued intents so that the one returned comes from this click; clicks is the running
     * total the server must reach, hence 2 on a second click of the same ad.
     */
    private Intent click(StartPage page, int aid, int clicks) {
        shadowOf(page).clearNextStartedActivities();
        page.findViewById(R.id.start_adr).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        waitFor("the click counted", () -> server.clicks(aid) == clicks);
        return next;
    }

    @Test
    public void grantedOrDeniedPermissionsBothContinueTheSplash() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        adPage(9001, 1, PIC);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        adPage(9004, 4, "http://img.appsite.example/ad/9004.png");
    }
}
