/*
 * Finishes the activity on a second back press within 2000 ms of the first, and shows a hint toast
 * otherwise.
 */
package cn.lorvaria.qqcarbox;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * 两秒内连按两次返回键退出
 */
public class DoubleClickExitHelper {

    private final Activity activity;
    private long lastBack;

    public DoubleClickExitHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * keyCode and event are not checked, so every call counts as a press and returns true.
     * lastBack starts at 0, so the first press always toasts. Example: presses at 10000 and 11500
     * ms differ by 1500 and finish; a press at 12500 would instead toast and restart the window.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long now = System.currentTimeMillis();
        if (now - lastBack < 2000) {
            activity.finish();
        } else {
            lastBack = now;
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
