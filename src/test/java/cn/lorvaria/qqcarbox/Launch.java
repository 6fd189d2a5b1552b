package cn.lorvaria.qqcarbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app from its launcher activity against the stand-in server, with Robolectric as
 * the Android host, until MainActivity shows its first tab's list. Run with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        ApiServer server = new ApiServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        try {
            Activity activity = Robolectric.buildActivity(TransitionActivity.class).setup().get();
            System.out.println("TransitionActivity");
            ListView list = null;
            for (int i = 0; i < 600 && list == null; i++) {
                step();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                    System.out.println("→ " + activity.getClass().getSimpleName());
                }
                list = firstTabList(activity);
            }
            if (list == null) {
                throw new AssertionError("MainActivity's first list did not show; stopped at " + activity);
            }
            for (int i = 0; i < 20; i++) {
                step();
            }
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/launch.png");
        } finally {
            server.stop();
        }
    }

    /** The host's part: run what is due on the main thread, let the clock move, give the network time. */
    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    private static ListView firstTabList(Activity activity) {
        if (!(activity instanceof MainActivity)) {
            return null;
        }
        ListView list = (ListView) activity.findViewById(R.id.search_result_strategy_list);
        boolean shown = list != null && list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        return shown ? list : null;
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
