package cn.lorvaria.qqcarbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.adapter.BbsReplyAdapter;
import cn.lorvaria.qqcarbox.adapter.CollectAdapter;
import cn.lorvaria.qqcarbox.adapter.MyGiftAdapter;
import cn.lorvaria.qqcarbox.adapter.NewsRaidersAdapter;
import cn.lorvaria.qqcarbox.data.CollectData;
import cn.lorvaria.qqcarbox.data.Comment;
import cn.lorvaria.qqcarbox.data.GiftData;
import cn.lorvaria.qqcarbox.data.NewsRaiders;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AdaptersTest extends AppTestBase {

    private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

    private ListView list() {
        ListView lv = new ListView(a);
        a.setContentView(lv);
        return lv;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void replyRowsLetTheirAuthorDeleteThem() throws Exception {
        JSONObject content = data();
        content.getJSONArray("comments").put(new JSONObject().put("id", 704).put("tid", 3001).put("pid", 8001));
        serve(content);
        a.getSharedPreferences("qqcarbox", 0).edit().putString("userName", "小飞").commit();
        String threeDaysAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        List<Comment> comments = new ArrayList<>(Arrays.asList(new Comment(701, "小飞", threeDaysAgo, "这个攻略太有用了"),
                new Comment(702, "车神阿伟", threeDaysAgo, "漂移那段讲得清楚"), new Comment(704, "小飞", threeDaysAgo, "再顶")));
        ListView lv = list();
        lv.setAdapter(new BbsReplyAdapter(a, comments, 3001, 8001));
        View own = lv.getAdapter().getView(0, null, lv);
        View other = lv.getAdapter().getView(1, null, lv);
        View last = lv.getAdapter().getView(2, null, lv);
        assertEquals(Arrays.asList("小飞", "3天前", "这个攻略太有用了"), Arrays.asList(text(own, R.id.tv_bbs_name_reply),
                text(own, R.id.tv_bbs_date_reply), text(own, R.id.tv_bbs_message_reply)));
        assertEquals(View.VISIBLE, own.findViewById(R.id.iv_bbs_comment_delete).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.iv_bbs_comment_delete).getVisibility());
        // both deletes are asked before the first reply comes
        own.findViewById(R.id.iv_bbs_comment_delete).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        last.findViewById(R.id.iv_bbs_comment_delete).performClick();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the row removed", () -> lv.getCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the other row removed", () -> lv.getCount() == 1);
        assertEquals("车神阿伟", text(lv.getAdapter().getView(0, null, lv), R.id.tv_bbs_name_reply));
    }

    @Test
    public void giftRowsShowTitleAndCardNumber() {
        ListView lv = list();
        lv.setAdapter(new MyGiftAdapter(a, Arrays.asList(new GiftData("新手礼包", "QF-1001"), new GiftData("周年礼包", "QF-2002")), lv));
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals(Arrays.asList("周年礼包", "QF-2002"),
                Arrays.asList(text(row, R.id.my_gift_item_name_tv), text(row, R.id.my_gift_item_validity_tv)));
    }

    @Test
    public void newsAndFavouriteRowsOpenTheDetailWithOrWithoutAHeader() {
        NewsRaiders news = new NewsRaiders();
        news.setAid("10045");
        news.setTitle("一文看懂宠物");
        news.setLitpic("http://img.carbox.example/uploads/10045.png");
        CollectData fav = new CollectData();
        fav.setAid(10020);
        fav.setTitle("周末活动");
        fav.setLitpic("http://img.carbox.example/uploads/10020.png");
        List<String> newsRow = Arrays.asList("10045", news.getTitle(), news.getLitpic());
        List<String> favRow = Arrays.asList("10020", fav.getTitle(), fav.getLitpic());
        for (int header = 0; header < 2; header++) {
            ListView l1 = list();
            ListView l2 = list();
            if (header == 1) {
                l1.addHeaderView(new TextView(a));
                l2.addHeaderView(new TextView(a));
            }
            l1.setAdapter(new NewsRaidersAdapter(a, Collections.singletonList(news), l1, 0));
            l2.setAdapter(new CollectAdapter(a, Collections.singletonList(fav), l2, 0));
            assertEquals(newsRow, click(l1, header));
            assertEquals(favRow, click(l2, header));
            if (header == 1) {
                assertNull(click(l1, 0));
                assertNull(click(l2, 0));
            }
        }
    }

    /** Taps a row: the aid, title and litpic sent to NewsDetailActivity, or null when nothing opened. */
    private List<String> click(ListView lv, int pos) {
        lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null) {
            return null;
        }
        assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
        return Arrays.asList(i.getStringExtra("aid"), i.getStringExtra("title"), i.getStringExtra("litpic"));
    }
}
