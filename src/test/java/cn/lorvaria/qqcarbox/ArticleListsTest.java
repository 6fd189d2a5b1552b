package cn.lorvaria.qqcarbox;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.data.NewsRaiders;
import cn.lorvaria.qqcarbox.fragment.FamousCommentary;
import cn.lorvaria.qqcarbox.fragment.OnlineMainFragment;
import cn.lorvaria.qqcarbox.fragment.RaiderTopFragment;
import cn.lorvaria.qqcarbox.fragment.RaidersMainFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleListsTest extends AppTestBase {

    @Test
    public void appNewsShowsBannersAndPagesOf20() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.search_result_strategy_list);
        waitFor("page 1", () -> rows(lv) == 20);
        assertEquals("10045", aid(lv, 0));
        assertEquals(1, lv.getFooterViewsCount());
        ViewPager pager = (ViewPager) a.findViewById(R.id.tuijian_pager);
        RadioGroup dots = (RadioGroup) a.findViewById(R.id.radioGroup1);
        waitFor("banners", () -> pager.getAdapter() != null);
        pager.setCurrentItem(3);
        assertEquals(R.id.radio3, dots.getCheckedRadioButtonId());
        pager.setCurrentItem(4);
        assertEquals(R.id.radio0, dots.getCheckedRadioButtonId());
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            shown.add(shadowOf(a).getNextStartedActivity().getStringExtra("aid"));
        }
        // featured newest first: 10001, 10003, 10005, 10002; pages 3..5 show 10002, 10001, 10003
        assertEquals(new HashSet<>(Arrays.asList("10002", "10001", "10003")), shown);
        // a second scroll while page 2 is on its way asks for nothing more
        scrollToEnd(lv);
        scrollToEnd(lv);
        settle();
        assertEquals(40, rows(lv));
        assertEquals(1, lv.getFooterViewsCount());
        scrollToEnd(lv);
        waitFor("page 3", () -> rows(lv) == 45);
        assertEquals(0, lv.getFooterViewsCount());
        opens(a, lv, 1);
    }

    @Test
    public void appNewsBrokenNetworkViewRefreshes() {
        server.stop();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("broken-network view", () -> a.findViewById(R.id.broken_net_refresh) != null);
        ListView lv = (ListView) a.findViewById(R.id.search_result_strategy_list);
        assertEquals(View.GONE, lv.getVisibility());
        useServer(new ApiServer());
        a.findViewById(R.id.broken_net_refresh).performClick();
        waitFor("the list again", () -> rows(lv) == 20);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertNull(a.findViewById(R.id.broken_net_refresh));
    }

    @Test
    public void raiderDataPagesByFooterAndReloadsOnPull() throws Exception {
        JSONObject d = data();
        JSONArray arts = d.getJSONArray("articles");
        List<Set<String>> want = Arrays.asList(aids(arts, 41065), aids(arts, 42023));
        // 9 more articles each for tab 1 (Nopic, 41065) and tab 4 (42023): pages of 10 and 2
        for (int i = 0, moved = 0; moved < 18; i++) {
            JSONObject art = arts.getJSONObject(i);
            if (art.getInt("arcenumid") == 4639) {
                art.put("typeid", moved < 9 ? 41065 : 42023);
                want.get(moved++ < 9 ? 0 : 1).add(art.getString("aid"));
            }
        }
        serve(d);
        // a finger on the screen: ListView does not select its first selectable row, the header stays on top
        new Instrumentation().setInTouchMode(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {1, 4};
        for (int t = 0; t < 2; t++) {
            ListView lv = (ListView) page(a, tabs[t]).getView().findViewById(R.id.listview);
            waitFor("page 1", () -> rows(lv) == 10);
            TextView footer = (TextView) lv.getAdapter().getView(lv.getCount() - 1, null, lv);
            // a failed load-more leaves the footer ready for another try
            server.stop();
            footer.performClick();
            waitFor("the footer again", () -> footer.getText().toString().equals("点击加载更多"));
            serve(d);
            footer.performClick();
            waitFor("page 2", () -> rows(lv) == 12);
            Set<String> shown = new HashSet<>();
            for (int i = 0; i < 12; i++) {
                shown.add(aid(lv, i));
            }
            assertEquals(want.get(t), shown);
            assertEquals("没有更多了", footer.getText().toString());
            TextView header = (TextView) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0);
            for (int pull = 0; pull < 2; pull++) {
                long now = android.os.SystemClock.uptimeMillis();
                for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
                    lv.onTouchEvent(MotionEvent.obtain(now, now, e[0], 10, e[1], 0));
                }
                assertEquals("正在刷新...", header.getText().toString());
                if (pull == 0) {
                    waitFor("page 1 again", () -> rows(lv) == 10);
                    assertTrue(header.getText().toString().startsWith("更新于"));
                    opens(a, lv, 1);
                    server.stop();
                } else {
                    // a failed refresh closes the header too
                    waitFor("the header closed", () -> header.getVisibility() == View.GONE);
                    serve(d);
                }
            }
        }
    }

    @Test
    public void raiderTopRanksByOrderAndReloads() {
        RaiderTopFragment f = new RaiderTopFragment();
        Bundle args = new Bundle();
        args.putInt("typeid", 41061);
        args.putString("order", "click");
        f.setArguments(args);
        FragmentActivity a = host(f);
        ListView lv = (ListView) f.getView().findViewById(R.id.listview);
        waitFor("ranked rows", () -> rows(lv) == 10);
        String[] byClick = {"10015", "10033", "10038", "10009"};
        int[] colours = {0xffffffff, 0xffffffff, 0xffffffff, 0xff333333};
        for (int i = 0; i < 4; i++) {
            assertEquals(byClick[i], aid(lv, i));
            TextView rank = (TextView) lv.getAdapter().getView(1 + i, null, lv).findViewById(R.id.tv_top);
            assertEquals(String.valueOf(i + 1), rank.getText().toString());
            assertEquals(View.VISIBLE, rank.getVisibility());
            assertEquals(colours[i], rank.getCurrentTextColor());
        }
        f.reloadTopData("pubdate");
        waitFor("newest first", () -> aid(lv, 0).equals("10045"));
        assertEquals(10, rows(lv));
        TextView footer = (TextView) lv.getAdapter().getView(lv.getCount() - 1, null, lv);
        // a failed load-more leaves the footer ready for another try
        server.stop();
        footer.performClick();
        waitFor("the footer again", () -> footer.getText().toString().equals("点击加载更多"));
        useServer(new ApiServer());
        for (int page = 2; page <= 5; page++) {
            footer.performClick();
            int shown = page * 10;
            waitFor("page " + page, () -> rows(lv) == Math.min(shown, 45));
        }
        assertEquals("没有更多了", footer.getText().toString());
        opens(a, lv, 1);
    }

    @Test
    public void guideAndVideoTabsShowTheirLists() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[][] titles = {{"新手指引", "进阶攻略", "赛车改造"}, {"最新", "赛车评测", "教学指南"}};
        String[][] newest = {{"10064", "10049", "10068"}, {"10053", "10060", "10061"}};
        for (int t = 0; t < 2; t++) {
            Fragment f = page(a, 2 + t);
            ViewGroup strip = (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.tabs)).getChildAt(0);
            ViewPager pager = (ViewPager) f.getView().findViewById(R.id.pager);
            for (int i = 0; i < 3; i++) {
                assertEquals(titles[t][i], ((TextView) strip.getChildAt(i)).getText().toString());
                ListView lv = (ListView) f.getChildFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView().findViewById(R.id.listview);
                waitFor("rows of tab " + i, () -> rows(lv) == 3);
                assertEquals(newest[t][i], aid(lv, 0));
            }
            strip.getChildAt(2).performClick();
            assertEquals(2, pager.getCurrentItem());
        }
    }

    @Test
    public void frushGridPagesOf20() throws Exception {
        // 70 articles for the first tab: pages of 20, 20, 20 and 10
        JSONObject d = retyped("typeid", 41061, "arcenumid", 4639);
        serve(d);
        // the system builds the screen again, its fragments from their saved state
        SyzlPage a = Robolectric.buildActivity(SyzlPage.class).setup().recreate().get();
        View v = page(a, 0).getView();
        AbsListView grid = (AbsListView) v.findViewById(R.id.grid_tongyong);
        waitFor("page 1", () -> grid.getAdapter() != null && grid.getCount() == 20);
        settle();
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_loading).getVisibility());
        // a second scroll while page 2 is on its way asks for nothing more
        scrollToEnd(grid);
        scrollToEnd(grid);
        settle();
        assertEquals(40, grid.getCount());
        // a failed page keeps the grid and is asked for again
        server.stop();
        scrollToEnd(grid);
        settle();
        assertEquals(View.GONE, v.findViewById(R.id.tongyong_none_result_layout).getVisibility());
        serve(d);
        scrollToEnd(grid);
        waitFor("page 3", () -> grid.getCount() == 60);
        scrollToEnd(grid);
        waitFor("page 4", () -> grid.getCount() == 70);
        assertEquals(View.GONE, v.findViewById(R.id.layout_loading).getVisibility());
        opens(a, grid, 0);
    }

    @Test
    public void frushShowsNoResultWhenEmptyOrFailed() throws Exception {
        serve(retyped("arcenumid", 4639, "arcenumid", 0));
        for (int run = 0; run < 2; run++) {
            if (run == 1) {
                server.stop();
            }
            View v = page(Robolectric.buildActivity(SyzlPage.class).setup().get(), 0).getView();
            waitFor("no-result layout", () -> v.findViewById(R.id.tongyong_none_result_layout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, v.findViewById(R.id.loading_tishi).getVisibility());
            assertEquals(View.GONE, v.findViewById(R.id.grid_tongyong).getVisibility());
        }
    }

    @Test
    public void categoryScreensSwitchLists() throws Exception {
        Fragment[] fs = {new FamousCommentary(), new OnlineMainFragment(), new RaidersMainFragment()};
        int[] categories = {7, 3, 7};
        int[] first = {34608, 34632, 34620};
        String[] second = {"10110", "10131", "10142"};
        for (int s = 0; s < 3; s++) {
            // 48 articles in the first category: pages of 20, 20 and 8
            JSONObject d = retyped("typeid", 41061, "typeid", first[s]);
            serve(d);
            FragmentActivity a = host(fs[s]);
            settle();
            // the view is built again, as when the fragment comes back from the back stack
            a.getSupportFragmentManager().beginTransaction().detach(fs[s]).commit();
            a.getSupportFragmentManager().executePendingTransactions();
            a.getSupportFragmentManager().beginTransaction().attach(fs[s]).commit();
            a.getSupportFragmentManager().executePendingTransactions();
            View v = fs[s].getView();
            ListView column = (ListView) v.findViewById(R.id.list);
            ListView lv = (ListView) v.findViewById(R.id.data_list);
            assertEquals(categories[s], column.getCount());
            waitFor("first category", () -> lv.getAdapter() != null && rows(lv) == 20);
            View head = lv.getAdapter().getView(0, null, lv);
            if (s == 2) {
                assertEquals("作者名称：Miss", ((TextView) head.findViewById(R.id.tv_name)).getText().toString());
                assertEquals("视频数量：48", ((TextView) head.findViewById(R.id.tv_num)).getText().toString());
            }
            // another category while a page is on its way: the list is told at once, the page is not added
            scrollToEnd(lv);
            column.performItemClick(null, 1, 1);
            assertEquals(lv.getAdapter().getCount(), lv.getCount());
            settle();
            assertEquals(3, rows(lv));
            assertEquals(second[s], aid(lv, 0));
            if (s == 2) {
                assertEquals("作者名称：若风", ((TextView) head.findViewById(R.id.tv_name)).getText().toString());
            }
            opens(a, lv, lv.getHeaderViewsCount());
            // back to the first: a second scroll asks for nothing more while a page is on its way,
            // a failed page is asked for again
            column.performItemClick(null, 0, 0);
            settle();
            scrollToEnd(lv);
            scrollToEnd(lv);
            settle();
            assertEquals(40, rows(lv));
            server.stop();
            scrollToEnd(lv);
            settle();
            serve(d);
            scrollToEnd(lv);
            settle();
            assertEquals(48, rows(lv));
            // a failed first page stops the spinner and says so
            server.stop();
            column.performItemClick(null, 2, 2);
            settle();
            assertEquals(View.GONE, v.findViewById(R.id.loading_tishi).getVisibility());
            assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void hotCollectAppendsPage2AtTheEnd() {
        HotCollectFragment f = new HotCollectFragment();
        FragmentActivity a = host(f);
        ListView lv = (ListView) f.getView().findViewById(R.id.list);
        waitFor("page 1", () -> lv.getAdapter() != null && rows(lv) == 10);
        assertEquals("10105", aid(lv, 0));
        // a second scroll while page 2 is on its way asks for nothing more
        scrollToEnd(lv);
        scrollToEnd(lv);
        settle();
        assertEquals(20, rows(lv));
        opens(a, lv, 12);
    }

    /** Checks that a tap on the row opens NewsDetailActivity with that row's aid, title and litpic. */
    static void opens(Activity a, AdapterView<?> lv, int pos) {
        NewsRaiders n = (NewsRaiders) lv.getItemAtPosition(pos);
        lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(Arrays.asList(n.getAid(), n.getTitle(), n.getLitpic()),
                Arrays.asList(i.getStringExtra("aid"), i.getStringExtra("title"), i.getStringExtra("litpic")));
    }

    private static int rows(ListView lv) {
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static String aid(ListView lv, int row) {
        return ((NewsRaiders) lv.getItemAtPosition(lv.getHeaderViewsCount() + row)).getAid();
    }

    /** Makes the last row visible and reports the scroll's end to the list's OnScrollListener. */
    private static void scrollToEnd(AbsListView lv) {
        lv.setSelection(lv.getCount() - 1);
        waitFor("the last row on screen", () -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static Fragment page(FragmentActivity a, int i) {
        waitFor("page " + i, () -> a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView() != null);
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    private static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        return a;
    }

    /** The stand-in server's data with the given field set to value where key holds was. */
    private static JSONObject retyped(String key, int was, String field, int value) throws Exception {
        JSONObject d = data();
        JSONArray arts = d.getJSONArray("articles");
        for (int i = 0; i < arts.length(); i++) {
            if (arts.getJSONObject(i).getInt(key) == was) {
                arts.getJSONObject(i).put(field, value);
            }
        }
        return d;
    }

    private static Set<String> aids(JSONArray arts, int typeid) throws Exception {
        Set<String> out = new HashSet<>();
        for (int i = 0; i < arts.length(); i++) {
            if (arts.getJSONObject(i).getInt("typeid") == typeid) {
                out.add(arts.getJSONObject(i).getString("aid"));
            }
        }
        return out;
    }
}
