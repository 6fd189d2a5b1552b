/*
 * Horizontal tab strip tied to a ViewPager: setViewPager builds one TextView tab per adapter page
 * and installs a page-change listener that keeps the strip in step. While pages scroll,
 * currentPosition and currentOffset move the indicator between two tabs and scroll the strip to
 * keep it centred. On selection, selectedPosition recolours the tabs. Style setters store a value,
 * then either restyle every tab or only redraw.
 */
package cn.lorvaria.qqcarbox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of text tabs, one per page of a ViewPager, with an indicator under the selected tab. */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    /**
     * Left page of the current scroll and how far, from 0 to 1, the pager has moved toward the
     * next page; the indicator is drawn from these two values.
     */
    private int currentPosition;
    private float currentOffset;
    /**
     * The tab that gets selectedTextColor; during a swipe it can differ from currentPosition.
     */
    private int selectedPosition;

    /**
     * Colours are ARGB, and the 0x1A alpha makes the underline and dividers roughly 10% opaque
     * black.
     */
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    /**
     * Sizes in pixels, converted from dp and sp in the constructor.
     */
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int textSize;
    private int tabBackground;
    private boolean shouldExpand;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport stretches the tab container to the strip's width, which expanded
        // tabs need to share it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(8);
        underlineHeight = dp(2);
        dividerPadding = dp(12);
        tabPadding = dp(24);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setAntiAlias(true);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // This replaces any listener already set on the pager, so other code should not set one
        // too.
        pager.setOnPageChangeListener(new PageListener());
        currentPosition = selectedPosition = pager.getCurrentItem();
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The pager must already have an adapter. Tabs are rebuilt from scratch, so call this
        // again if the page count changes.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click only changes the pager's page; the strip itself updates through the
                    // listener.
                    PagerSlidingTabStrip.this.pager.setCurrentItem(page);
                }
            });
            tabsContainer.addView(tab);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // When shouldExpand is true, weight 1 with zero width splits the row evenly; otherwise
            // each tab sizes to its text.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // expanded tabs share the width, so they take no padding of their own
            int padding = shouldExpand ? 0 : tabPadding;
            tab.setPadding(padding, 0, padding, 0);
            // Resource 0 removes the background.
            tab.setBackgroundResource(tabBackground);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
        invalidate();
    }

    private void scrollToChild(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the moving point in the strip. For example, left 300, width 100, offset 0.5
            // and strip 400 give 300 + 50 - 150 = 200. HorizontalScrollView clamps positions past
            // its ends.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Stops drawing when there are no tabs yet, or when the position is beyond them after a
        // rebuild.
        if (isInEditMode() || count == 0 || currentPosition >= count) {
            return;
        }
        int height = getHeight();
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentOffset > 0 && currentPosition < count - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Interpolates toward the next tab: offset 0.25 from a tab at 0–100 to one at 100–250
            // gives 25–137.5.
            left += currentOffset * (nextTab.getLeft() - left);
            right += currentOffset * (nextTab.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(underlineColor);
        // The underline spans the whole container width, not only the visible part.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        // Draws a divider at each tab's right edge except the last, inset by dividerPadding at top
        // and bottom.
        for (int i = 0; i < count - 1; i++) {
            int x = tabsContainer.getChildAt(i).getRight();
            canvas.drawLine(x, dividerPadding, x, height - dividerPadding, paint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            // This runs on every scroll frame, so the strip follows the finger.
            scrollToChild(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Recolours the tabs once the pager settles on a page.
            selectedPosition = position;
            updateTabStyles();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Existing tabs are restyled at once, and tabs built later by setViewPager pick up the value
     * as well.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setDividerColor(int dividerColor) {
        // These values are used only in onDraw, so a redraw is enough.
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(int textSize) {
        // The value goes to the tabs as a pixel size.
        this.textSize = textSize;
        updateTabStyles();
    }

    /** A drawable resource for each tab's background, 0 for none. */
    public void setTabBackground(int resId) {
        this.tabBackground = resId;
        updateTabStyles();
    }
}
