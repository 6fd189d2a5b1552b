/*
 * ListView with a pull-to-refresh header row and a tap-to-load-more footer row. onTouchEvent
 * follows a drag that starts at the top of the list, and the header grows with the drag distance.
 * A release past headerHeight sets refreshing and calls OnDropDownListener, and the header stays
 * open until onDropDownComplete. A footer tap disables the footer and calls the bottom listener;
 * the caller then sets hasMore and calls onBottomComplete.
 */
package cn.lorvaria.qqcarbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** A ListView with a pull-down-to-refresh header and a click-to-load-more footer. */
public class DropDownListView extends ListView {

    /**
     * Called once for each pull released far enough; pulling stays off until onDropDownComplete.
     */
    public interface OnDropDownListener {
        void onDropDown();
    }

    private static final String MORE = "点击加载更多";

    // The header text sits in a wrapper so that hiding the text collapses the header row.
    private final LinearLayout headerBox;
    private final TextView headerText;
    private final TextView footer;
    /**
     * 50dp in pixels, used for the header's open height, the footer's minimum height and the drag
     * distance that triggers a refresh.
     */
    private final int headerHeight;
    private OnDropDownListener dropDownListener;
    private OnClickListener bottomListener;
    private boolean dropDownStyle;
    private boolean bottomStyle;
    /**
     * Starts true, so the footer works before any setHasMore call.
     */
    private boolean hasMore = true;
    private boolean refreshing;
    /**
     * True from the first downward move at the top until release; while it is true, the list's own
     * scrolling is cancelled.
     */
    private boolean pulling;
    private float startY;
    /**
     * Last text given to onDropDownComplete, shown under the pull hint; it stays null until the
     * first refresh with text.
     */
    private String updatedText;

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        headerBox = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setVisibility(GONE);
        headerBox.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinHeight(headerHeight);
        footer.setText(MORE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClickable doubles as a busy flag: it is cleared here and restored only by
                // onBottomComplete, so taps during a load are ignored.
                if (hasMore && footer.isClickable() && bottomListener != null) {
                    footer.setClickable(false);
                    footer.setText("正在加载...");
                    bottomListener.onClick(v);
                }
            }
        });
        // The header is on by default; the footer stays off until setOnBottomStyle(true).
        setDropDownStyle(true);
    }

    public void setOnDropDownListener(OnDropDownListener listener) {
        dropDownListener = listener;
    }

    /** Adds or removes the pull-down header. */
    public void setDropDownStyle(boolean on) {
        // The flag prevents adding the header twice or removing one never added; false makes the
        // header row non-selectable.
        if (on && !dropDownStyle) {
            addHeaderView(headerBox, null, false);
        } else if (!on && dropDownStyle) {
            removeHeaderView(headerBox);
        }
        dropDownStyle = on;
    }

    /** Ends a refresh: the header takes the text and closes. */
    public void onDropDownComplete(String text) {
        updatedText = text;
        headerText.setText(text);
        // The text also becomes updatedText, which is shown under the hint on later pulls.
        onDropDownComplete();
    }

    /** Ends a refresh that brought nothing: the header closes and keeps its last stamp. */
    public void onDropDownComplete() {
        // Clearing refreshing is what turns pulling back on, because onTouchEvent passes every
        // gesture through while it is set.
        refreshing = false;
        headerText.setVisibility(GONE);
    }

    /** Adds or removes the load-more footer. */
    public void setOnBottomStyle(boolean on) {
        if (on && !bottomStyle) {
            addFooterView(footer, null, false);
        } else if (!on && bottomStyle) {
            removeFooterView(footer);
        }
        bottomStyle = on;
    }

    public void setOnBottomListener(OnClickListener listener) {
        bottomListener = listener;
    }

    /** Ends a load-more: the footer is ready again, or says there is no more. */
    public void onBottomComplete() {
        // Call setHasMore first: when hasMore is false, the footer stays unclickable and its click
        // handler also refuses.
        footer.setText(hasMore ? MORE : "没有更多了");
        footer.setClickable(hasMore);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    private boolean atTop() {
        // The list counts as at the top when the first row is visible and its top is not above the
        // padding; an empty list also counts.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void setHeaderHeight(int height) {
        // This sets the text view's own height, so the header row follows the finger; for example,
        // a 30px drag gives a 30px header.
        headerText.getLayoutParams().height = height;
        headerText.setVisibility(VISIBLE);
        headerText.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dropDownStyle || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                if (!pulling && !atTop()) {
                    // While the list is not at the top, the anchor follows the finger, so the drag
                    // distance counts only from the moment the top is reached.
                    startY = ev.getY();
                } else if (dy > 0) {
                    if (!pulling) {
                        // The list saw the down event: cancel its own handling of this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // Sending a cancel to the ListView stops it from scrolling or pressing an
                        // item with this gesture.
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        pulling = true;
                    }
                    setHeaderHeight((int) dy);
                    // With headerHeight 150px, a 120px drag shows the pull hint and a 160px drag
                    // shows the release hint.
                    String hint = dy >= headerHeight ? "松开即可刷新" : "下拉可以刷新";
                    headerText.setText(updatedText == null ? hint : hint + "\n" + updatedText);
                    // Consuming the move stops the list from scrolling while the header grows.
                    return true;
                } else if (pulling) {
                    // Dragging back above the anchor ends the pull and hides the header; a later
                    // downward move starts a new pull and sends another cancel.
                    pulling = false;
                    headerText.setVisibility(GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Only an ACTION_UP past headerHeight refreshes; a cancel or a short release
                    // just closes the header.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - startY >= headerHeight) {
                        refreshing = true;
                        // The header is held at full height with the refreshing text until
                        // onDropDownComplete hides it.
                        setHeaderHeight(headerHeight);
                        headerText.setText("正在刷新...");
                        if (dropDownListener != null) {
                            dropDownListener.onDropDown();
                        }
                    } else {
                        headerText.setVisibility(GONE);
                    }
                    // Consuming the end keeps the list from treating the release as a tap.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
