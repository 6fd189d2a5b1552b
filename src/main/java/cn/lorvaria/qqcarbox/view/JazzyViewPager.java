/*
 * ViewPager with two page transforms chosen by an enum: pages that rotate about their shared edge,
 * or pages that shrink and fade as they move away from the centre.
 */
package cn.lorvaria.qqcarbox.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A ViewPager with a choice of page transition effects. */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect { Tablet, ZoomIn }

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        // Any value other than Tablet, null included, selects ZoomIn; true draws the pages in
        // reverse order.
        setPageTransformer(true, effect == TransitionEffect.Tablet ? new Tablet() : new ZoomIn());
    }

    /** Pages turn about their shared vertical edge. */
    private static class Tablet implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Pages more than one width away are reset, so a reused view is not left rotated.
            if (position < -1 || position > 1) {
                page.setRotationY(0);
                return;
            }
            // The left page pivots on its right edge and the right page on its left edge, so both
            // hinge on the seam; position -0.5 gives -15 degrees.
            page.setPivotX(position < 0 ? page.getWidth() : 0);
            page.setPivotY(page.getHeight() / 2f);
            page.setRotationY(30 * position);
        }
    }

    /** Pages grow to full size as they come in. */
    private static class ZoomIn implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Position 0.5 gives scale 0.8 and alpha 0.75; pages off screen get full size and full
            // opacity back.
            float scale = position < -1 || position > 1 ? 1 : 1 - Math.abs(position) * 0.4f;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(position < -1 || position > 1 ? 1 : 1 - Math.abs(position) * 0.5f);
        }
    }
}
