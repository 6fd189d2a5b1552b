/*
 * ViewPager that moves forward one page every interval milliseconds and wraps from the last page
 * to the first. startAutoScroll and stopAutoScroll start and cancel a Runnable that reposts itself
 * on the main looper. When stopScrollWhenTouch is set, a press pauses that Runnable and a release
 * restarts a full interval.
 */
package cn.lorvaria.qqcarbox.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager that moves to the next page every interval while started. */
public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 3000;
    private boolean stopScrollWhenTouch = true;
    private boolean running;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With no adapter or only one page, a tick does nothing but still reschedules, so
            // paging begins once more pages appear.
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int item = getCurrentItem() + 1;
                // With count 3, the last page (2) goes back to 0.
                setCurrentItem(item < count ? item : 0, true);
            }
            // The tick reposts itself every time; only removeCallbacks in stopAutoScroll, schedule
            // or a touch-down breaks the chain.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        running = true;
        schedule();
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(next);
    }

    public void setInterval(long interval) {
        // The new interval applies from the next post; a tick already pending keeps its old delay.
        this.interval = interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    private void schedule() {
        // Removing first keeps at most one tick pending, so repeated starts do not speed up
        // scrolling.
        handler.removeCallbacks(next);
        handler.postDelayed(next, interval);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The running check keeps a touch from restarting scrolling after it was stopped.
        if (stopScrollWhenTouch && running) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(next);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                schedule();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
