/*
 * Forwards each horizontal scroll change of the preview pager to one optional listener.
 * setScrollViewListener replaces any earlier listener, and setting null stops the reports.
 */
package com.bp.module.themestore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal pager of the preview screenshots that reports its scroll position.
 */
public class ScrollViewForPreview extends HorizontalScrollView {
    private ScrollListener scrollViewListener;

    public ScrollViewForPreview(Context context) {
        super(context);
    }

    public ScrollViewForPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The base handling runs first; the listener then gets the same four values.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    public interface ScrollListener {
        void onScrollChanged(ScrollViewForPreview scrollView, int x, int y, int oldX, int oldY);
    }
}
