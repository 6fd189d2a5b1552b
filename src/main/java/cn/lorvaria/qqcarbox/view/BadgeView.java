package cn.lorvaria.qqcarbox.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A small round count laid over a target view. */
public class BadgeView extends TextView {

    private final GradientDrawable background = new GradientDrawable();

    /** Puts the target in a FrameLayout in its parent's place and adds the (hidden) badge to that frame. */
    public BadgeView(Context context, View target) {
        super(context);
        // This is 4dp in pixels; the min width (16dp) and corner radius derive from it. E.g. at
        // density 2: pad 8, min width 32, radius 32.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, 0);
        setMinWidth(pad * 4);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        background.setCornerRadius(pad * 4);
        background.setColor(0xFFFF0000);
        setBackgroundDrawable(background);
        setVisibility(GONE);

        // target must already have a parent. Its index and layout params pass to the new frame, so
        // the frame takes the same slot.
        ViewGroup parent = (ViewGroup) target.getParent();
        ViewGroup.LayoutParams params = target.getLayoutParams();
        int index = parent.indexOfChild(target);
        // The target is removed before being re-added, because a view can have only one parent.
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(context);
        parent.addView(frame, index, params);
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target so it draws on top, at the top end corner.
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** 1 = top right; any other value puts the badge top left. */
    public void setBadgePosition(int position) {
        // This cast holds only because the constructor placed the badge in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = Gravity.TOP | (position == 1 ? Gravity.END : Gravity.START);
        setLayoutParams(params);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** True while shown, even when the target's window is not open. */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }
}
