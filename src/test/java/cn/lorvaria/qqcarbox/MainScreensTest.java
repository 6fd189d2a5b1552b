/*
 * Checks the two main screens, MainActivity and MainPage, plus SyzlPage. It covers tab titles, the
 * first article each page loads, and the search intent each tab starts. It also covers the menu
 * popup's rows, the unread-feedback badges, back-twice-to-exit, and the image cache saved on
 * destroy. Pages are found by the fragment tag "android:switcher:<pager id>:<index>". rows()
 * collects the NewsRaiders aids bound under a page, so a test can wait for a known first row. The
 * menu test changes the app's UMENG_CHANNEL metadata to see which screen the games row opens, and
 * sets it back to "official" at the end.
 */
package cn.lorvaria.qqcarbox;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.data.NewsRaiders;
import cn.lorvaria.qqcarbox.view.BadgeView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreensTest extends AppTestBase {

    @After
    public void noUnreadFeedback() {
        // mainPageTabsPagesSearchBadgesBackAndCache sets two unread items; clearing them after
        // every test keeps badges out of the others.
        FeedbackAPI.setUnreadCount(0);
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Pops the next activity the application recorded as started; this is null when none was
     * started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    /** The aids of the article rows bound in the lists and grids under root. */
    private static Set<String> rows(View root) {
        // Walks the whole view tree depth first, taking the adapter items of every list or grid.
        // Items that are not NewsRaiders are skipped, and aids repeated across views merge in the
        // set.
        Set<String> aids = new HashSet<>();
        if (root instanceof AbsListView && ((AbsListView) root).getAdapter() != null) {
            for (int i = 0; i < ((AbsListView) root).getAdapter().getCount(); i++) {
                Object row = ((AbsListView) root).getAdapter().getItem(i);
                if (row instanceof NewsRaiders) {
                    aids.add(((NewsRaiders) row).getAid());
                }
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            aids.addAll(rows(((ViewGroup) root).getChildAt(i)));
        }
        return aids;
    }

    private static View page(BaseActivity screen, int pager, int i) {
        // This is the tag FragmentPagerAdapter gives each page, built from the pager id and the
        // page index.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i).getView();
    }

    private static String tabTitles(View tabStrip) {
        // The strip's first child holds one TextView per tab; the titles are joined with no
        // separator, e.g. five tabs give "最新资讯攻略视频赛事".
        ViewGroup tabs = (ViewGroup) ((ViewGroup) tabStrip).getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.append(((TextView) tabs.getChildAt(i)).getText());
        }
        return titles.toString();
    }

    private static void searchFrom(Activity screen, int typeid) {
        // The search button must start SearchPage with the current tab's typeid as an int and type
        // "typeid"; a missing typeid reads as 0 and fails the check.
        screen.findViewById(R.id.btn_search).performClick();
        Intent search = next();
        assertEquals(SearchPage.class.getName(), cls(search));
        assertEquals(typeid, search.getIntExtra("typeid", 0));
        assertEquals("typeid", search.getStringExtra("type"));
    }

    @Test
    public void mainActivityShowsFiveTabsWithTheirListsAndSearchesByTab() {
        MainActivity main = start(MainActivity.class);
        assertEquals("最新资讯攻略视频赛事", tabTitles(main.findViewById(R.id.tabs)));
        String[] firstRows = {"10045", "10046", "10064", "10053", "10055"};
        int[] typeids = {41065, 41067, 41061, 41069, 42023};
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        // For tab i, waits until its page lists firstRows[i], then selects the tab and checks that
        // search sends typeids[i].
        for (int i = 0; i < 5; i++) {
            int tab = i;
            waitFor("the list of tab " + i, () -> rows(page(main, R.id.pager, tab)).contains(firstRows[tab]));
            tabs.getChildAt(i).performClick();
            searchFrom(main, typeids[i]);
        }
    }

    @Test
    public void menuRowsOfBothMainScreens() {
        menu(MainActivity.class, "QQ飞车手游盒子", 0);
        menu(MainPage.class, "绝地求生盒子", 1);
    }

    private void menu(Class<? extends BaseActivity> screenClass, String shareText, int dialogsAtStart) {
        // Counts the dialogs already shown plus those the screen shows by itself at start: 1 for
        // MainPage's update dialog and 0 for MainActivity.
        int dialogs = ShadowDialog.getShownDialogs().size() + dialogsAtStart;
        BaseActivity screen = start(screenClass);
        // The private "window" field holds the popup's content view, whose rows are clicked
        // directly.
        View pop = ReflectionHelpers.getField(screen, "window");
        pop.findViewById(R.id.pop_share).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser that wraps the send intent, and the send intent's
        // EXTRA_TEXT must name the screen's box.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(shareText));
        pop.findViewById(R.id.pop_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), cls(next()));
        pop.findViewById(R.id.pop_collect).performClick();
        assertEquals(CollectListPage.class.getName(), cls(next()));
        pop.findViewById(R.id.pop_about).performClick();
        assertEquals(AboutActivity.class.getName(), cls(next()));
        // Under the default channel, the games row stays hidden.
        assertEquals(View.GONE, pop.findViewById(R.id.pop_yxtj).getVisibility());

        // Waits for the checks at start-up first, so the count is stable before the asked check
        // adds exactly one dialog.
        waitFor("the update checks at start", () -> ShadowDialog.getShownDialogs().size() == dialogs);
        pop.findViewById(R.id.pop_update).performClick();
        waitFor("the update dialog", () -> ShadowDialog.getShownDialogs().size() == dialogs + 1);
        assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        SharedPreferences prefs = screen.getSharedPreferences("qqcarbox", 0);
        // Simulates a logged-in user; logging out must write uid -1 and an empty userName, hide
        // the logout row and its divider, and toast.
        prefs.edit().putInt("uid", 7).putString("userName", "racer").commit();
        pop.findViewById(R.id.pop_logon).performClick();
        assertEquals(-1, prefs.getInt("uid", 0));
        assertEquals("", prefs.getString("userName", null));
        assertEquals(View.GONE, pop.findViewById(R.id.pop_logon).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.iv_line).getVisibility());
        assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());

        String[] channels = {"jifeng", "lenovo", "sm"};
        // Channel to expected screen: jifeng opens GGWebActivity, lenovo opens
        // PhoneassistCollection, and sm starts nothing, so next() returns null.
        String[] opens = {GGWebActivity.class.getName(), PhoneassistCollection.class.getName(), null};
        for (int i = 0; i < 3; i++) {
            channel(channels[i]);
            // Each channel is checked on a newly started screen, after the metadata has been
            // changed.
            View games = ((View) ReflectionHelpers.getField(start(screenClass), "window")).findViewById(R.id.pop_yxtj);
            assertEquals(View.VISIBLE, games.getVisibility());
            games.performClick();
            Intent opened = next();
            assertEquals(opens[i], opened == null ? null : cls(opened));
        }
        channel("official");
    }

    private static void channel(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes the channel into the metaData of the app's own package info, which the screens
        // read.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("UMENG_CHANNEL", name);
    }

    @Test
    public void mainPageTabsPagesSearchBadgesBackAndCache() {
        FeedbackAPI.setUnreadCount(2);
        ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class).setup();
        MainPage main = controller.get();
        // The update check at start-up needs no click and still shows the new-version dialog.
        waitFor("the silent update check", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        for (View target : new View[]{main.findViewById(R.id.btn_mode),
                ((View) ReflectionHelpers.getField(main, "window")).findViewById(R.id.pop_feedback)}) {
            // The badge is the second child of the target's parent; with two unread items, both
            // the mode button and the feedback row show "2".
            BadgeView badge = (BadgeView) ((ViewGroup) target.getParent()).getChildAt(1);
            assertTrue(badge.isShown());
            assertEquals("2", badge.getText().toString());
        }

        int[] labels = {R.id.tv_new, R.id.tv_video, R.id.tv_raiders, R.id.tv_online, R.id.tv_other};
        int[] lines = {R.id.tv_line_new, R.id.tv_line_video, R.id.tv_line_raiders, R.id.tv_line_online, R.id.tv_line_other};
        String[] firstRows = {"10045", "10160", "10163", "10074", "10071"};
        // The video and raiders pages both search typeid 40715.
        int[] typeids = {40717, 40715, 40715, 40721, 40719};
        // Page 0 comes last: it is selected at start, so clicking it first would not switch pages.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            main.findViewById(labels[i]).performClick();
            for (int j = 0; j < 5; j++) {
                // Only the selected label is black; every other label is 0xff999999.
                assertEquals(i == j ? Color.BLACK : 0xff999999, ((TextView) main.findViewById(labels[j])).getCurrentTextColor());
            }
            assertEquals(Color.BLACK, ((ColorDrawable) main.findViewById(lines[i]).getBackground()).getColor());
            int page = i;
            waitFor("the list of page " + i, () -> rows(page(main, R.id.guide_pager, page)).contains(firstRows[page]));
            searchFrom(main, typeids[i]);
        }

        // The first back only toasts. A second back more than 2 s later still only toasts, because
        // the window has run out. A third back right after that exits.
        back(main, false);
        long firstBack = System.currentTimeMillis();
        waitFor("two seconds", () -> System.currentTimeMillis() - firstBack > 2000);
        back(main, false);
        back(main, true);

        // Destroying the screen saves the image cache to prefs "image_cache" under "IMAGE_CACHE";
        // the saved text must name the uploads host.
        controller.destroy();
        String saved = main.getSharedPreferences("image_cache", 0).getString("IMAGE_CACHE", "");
        assertTrue(saved, saved.contains("http://img.carbox.example/uploads/"));
    }

    private static void back(Activity screen, boolean exits) {
        // Clearing toasts first means a null latest toast shows that this key press toasted
        // nothing.
        ShadowToast.reset();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(exits, screen.isFinishing());
        assertEquals(exits ? null : "再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syzlPageShowsThreeGridsAndBackFinishes() {
        SyzlPage syzl = start(SyzlPage.class);
        assertEquals("卡牌攻略武器装备技能解析", tabTitles(syzl.findViewById(R.id.tabs)));
        String[] firstRows = {"10169", "10191", "10194"};
        for (int i = 0; i < 3; i++) {
            int tab = i;
            waitFor("the grid of tab " + i, () -> rows(page(syzl, R.id.pager, tab)).contains(firstRows[tab]));
        }
        // The first grid binds 20 distinct aids.
        assertEquals(20, rows(page(syzl, R.id.pager, 0)).size());
        syzl.findViewById(R.id.btn_back).performClick();
        assertTrue(syzl.isFinishing());
    }
}
