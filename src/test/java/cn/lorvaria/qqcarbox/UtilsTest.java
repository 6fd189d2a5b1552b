/*
 * Tests the app's small helpers under Robolectric: a MessageHandler mission that runs only when
 * the main looper is stepped, LogUtil's stack text, the rotate and click animations, the API level
 * check, MD5 and the signed request urls, and StringUtils.friendly_time's relative-time bands.
 * friendlyTimeBands is the only test that changes global state, the default time zone, and it
 * restores that zone in finally.
 */
package cn.lorvaria.qqcarbox;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import cn.lorvaria.qqcarbox.util.APIUtil;
import cn.lorvaria.qqcarbox.util.AnimationUtil;
import cn.lorvaria.qqcarbox.util.ButtonClickAnimationUtil;
import cn.lorvaria.qqcarbox.util.DataTypeMap;
import cn.lorvaria.qqcarbox.util.LogUtil;
import cn.lorvaria.qqcarbox.util.Md5Tool;
import cn.lorvaria.qqcarbox.util.MessageHandler;
import cn.lorvaria.qqcarbox.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppTestBase {

    @Test
    public void messageHandlerRunsTheMissionOnItsLooper() {
        boolean[] ran = {false};
        MessageHandler handler = new MessageHandler(Looper.getMainLooper());
        Message message = handler.obtainMessage();
        message.obj = (MessageHandler.HandlerMission) () -> ran[0] = true;
        handler.sendMessage(message);
        // The message is only queued at this point; the mission runs after step() lets the main
        // looper handle it.
        assertFalse(ran[0]);
        step();
        assertTrue(ran[0]);
    }

    @Test
    public void stackTextMatchesTheJvmsWithItsMoreLines() {
        Exception inner = new IllegalStateException("inner");
        Exception e = new RuntimeException("outer", new Exception("mid", inner));
        StringWriter jvm = new StringWriter();
        e.printStackTrace(new PrintWriter(jvm));
        // Guards that the nested causes really produce the JVM's "... n more" lines, so the
        // comparison below covers them.
        assertTrue(jvm.toString().contains("\t... "));
        assertEquals(jvm.toString(), LogUtil.getStackTracePrintText(e));
    }

    @Test
    public void animationsRunAndTheClickedViewIsRestoredBeforeTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        AnimationUtil.loadanim(view, activity, R.anim.xuanzhuan);
        Animation turn = view.getAnimation();
        assertTrue(turn instanceof RotateAnimation && turn.getFillAfter());

        View[] clicked = {null};
        float[] peak = {1f, 1f};
        ButtonClickAnimationUtil.animateClickView(view, v -> {
            assertEquals(1f, v.getScaleX() * v.getScaleY() * v.getAlpha(), 0f);
            clicked[0] = v;
        });
        // view.animate() returns the view's single animator that animateClickView started, so this
        // listener records the extremes of the click animation: scaleX peaks at 2 and alpha falls
        // to 0, while the callback's check shows both back at 1.
        view.animate().setUpdateListener(a -> {
            peak[0] = Math.max(peak[0], view.getScaleX());
            peak[1] = Math.min(peak[1], view.getAlpha());
        });
        assertNull(clicked[0]);
        waitFor("the click callback", () -> clicked[0] != null);
        assertEquals("2.0 0.0", peak[0] + " " + peak[1]);
        assertSame(view, clicked[0]);
    }

    @Test
    public void apiLevelsAndSignedUrls() {
        // The running level is supported and the next one is not, so the check is bounded by the
        // device's own level.
        assertTrue(APIUtil.isSupport(Build.VERSION.SDK_INT));
        assertFalse(APIUtil.isSupport(Build.VERSION.SDK_INT + 1));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Tool.md5("abc"));
        for (String head : new String[]{DataTypeMap.NetHeadURL.HEAD_URL, DataTypeMap.NetHeadURL.NEW_COMMENT,
                DataTypeMap.NetHeadURL.NEW_TONGJI, DataTypeMap.NetHeadURL.NEW_HEAD_URL()}) {
            Uri uri = Uri.parse(head + "m=Article");
            // Each base url must end in a query that "m=Article" can be appended to, and it must
            // sign its time parameter as md5(md5(keyvalue) + time).
            assertEquals(Md5Tool.md5(Md5Tool.md5(Md5Tool.keyvalue) + uri.getQueryParameter("time")),
                    uri.getQueryParameter("gamedogkey"));
            assertEquals("Article", uri.getQueryParameter("m"));
        }
    }

    @Test
    public void friendlyTimeBands() {
        TimeZone zone = TimeZone.getDefault();
        long now = Calendar.getInstance().getTimeInMillis(), minute = 60000, hour = 60 * minute, day = 24 * hour;
        // a zone where it is noon now, so that no band crosses midnight
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * hour - now % day), "noon"));
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long[] ago = {10000, 5 * minute, 3 * hour, day, 2 * day, 5 * day, 12 * day};
            String[] shown = {"刚刚", "5分钟前", "3小时前", "昨天", "前天", "5天前",
                    new SimpleDateFormat("yyyy-MM-dd").format(now - 12 * day)};
            for (int i = 0; i < ago.length; i++) {
                assertEquals(shown[i], StringUtils.friendly_time(format.format(now - ago[i])));
            }
            // A string that cannot be parsed comes back unchanged.
            assertEquals("2026-13", StringUtils.friendly_time("2026-13"));
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests in the
            // noon zone.
            TimeZone.setDefault(zone);
        }
    }
}
