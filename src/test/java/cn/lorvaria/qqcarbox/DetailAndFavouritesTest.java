/*
 * Drives the article detail, favourites list and search screens under Robolectric and checks what
 * each one shows. The first test opens an article and collects it. It then checks that a newly
 * built favourites screen lists the entry and reopens it with the same extras. Finally it
 * uncollects the article and checks that the favourites screen shows its empty view after a pause
 * and resume. The second test runs the search screen with an empty keyword, then a keyword whose
 * matches are limited to one typeid, then a keyword with no matches. Each test reuses one activity
 * across its steps, so the steps depend on their order.
 */
package cn.lorvaria.qqcarbox;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.data.NewsRaiders;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailAndFavouritesTest extends AppTestBase {

    /**
     * Passed in as the "litpic" extra and expected back unchanged in the intent that the
     * favourites row starts, so the favourites store must keep it with the entry.
     */
    private static final String LITPIC = "http://img.carbox.example/uploads/10045.png";

    @Test
    public void detailShowsTheArticleAndItsCollectButtonKeepsTheFavourites() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("aid", "10045").putExtra("title", "一文看懂宠物").putExtra("litpic", LITPIC);
        // setup() takes the activity through create, start and resume; the article body arrives
        // after that, which is why the next line waits.
        NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, in).setup().get();
        TextView date = (TextView) a.findViewById(R.id.tv_newsraiders_date);
        // The date line ends with the author name only once the article has loaded; before that
        // the WebView holds no data to compare.
        waitFor("the article", () -> date.getText().toString().endsWith("老K"));
        assertEquals("<p>本文介绍宠物的技巧。</p>",
                shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        Button collect = (Button) a.findViewById(R.id.btn_collect);
        assertEquals("收藏", collect.getText().toString());
        // The first click adds the article to the favourites: the label and the latest toast both
        // change.
        collect.performClick();
        assertEquals("已收藏", collect.getText().toString());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        // Built after the click, so the favourites screen's first list already holds exactly the
        // one entry added above.
        ActivityController<CollectListPage> c = Robolectric.buildActivity(CollectListPage.class).setup();
        ListView lv = (ListView) c.get().findViewById(R.id.list);
        assertEquals(1, lv.getCount());
        // Asking the adapter for row 0 gives a bound view without laying out the ListView.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("一文看懂宠物", ((TextView) row.findViewById(R.id.tv_newsraiders_title)).getText().toString());
        lv.performItemClick(row, 0, 0);
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Arrays.asList(NewsDetailActivity.class.getName(), "10045", "一文看懂宠物", LITPIC),
                Arrays.asList(open.getComponent().getClassName(), open.getStringExtra("aid"),
                        open.getStringExtra("title"), open.getStringExtra("litpic")));

        // The second click removes the entry while the favourites screen from above is still
        // alive.
        collect.performClick();
        assertEquals("收藏", collect.getText().toString());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // The assertions below expect the favourites screen, after a pause and resume, to show the
        // removal: the list is hidden and the empty-result view is shown.
        c.pause().resume();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.tv_search_none_result).getVisibility());
        assertEquals(View.GONE, lv.getVisibility());
    }

    @Test
    public void searchFindsTheKeywordWithinTheTypeid() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SearchPage.class)
                .putExtra("typeid", 41061).putExtra("type", "typeid");
        SearchPage a = Robolectric.buildActivity(SearchPage.class, in).setup().get();
        EditText keyword = (EditText) a.findViewById(R.id.et_search);
        ListView lv = (ListView) a.findViewById(R.id.list);
        View none = a.findViewById(R.id.tv_search_none_result);
        // With the keyword box empty, the click only toasts.
        a.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        keyword.setText("喷漆");
        a.findViewById(R.id.btn_search).performClick();
        // Waits until the list has an adapter; the aids below must come back in exactly this
        // order.
        waitFor("the matches", () -> lv.getAdapter() != null);
        List<String> aids = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            aids.add(((NewsRaiders) lv.getItemAtPosition(i)).getAid());
        }
        // 9 titles hold the word, 4 of them in typeid 41061
        assertEquals(Arrays.asList("10001", "10036", "10019", "10010"), aids);
        assertEquals(View.GONE, none.getVisibility());
        // Hands row 1 of the results to the shared ArticleListsTest.opens helper.
        ArticleListsTest.opens(a, lv, 1);

        keyword.setText("赛车");
        a.findViewById(R.id.btn_search).performClick();
        // The adapter from the previous search is still set, so the wait is on the empty view
        // instead; the adapter must then be empty.
        waitFor("no result", () -> none.getVisibility() == View.VISIBLE);
        assertTrue(lv.getAdapter().isEmpty());
    }
}
