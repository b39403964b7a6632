package com.bp.module.themestore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The detail page's vertical scroll view: reports scroll changes, can refuse flings, and scrolls
 * to a default position after its first layout.
 */
public class ScrollViewForStoreDetail extends ScrollView {
    private ScrollViewListener scrollViewListener;
    private boolean enableFling = true;
    private int defaultScrollY = -1;

    public ScrollViewForStoreDetail(Context context) {
        super(context);
    }

    public ScrollViewForStoreDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setEnableFling(boolean enableFling) {
        this.enableFling = enableFling;
    }

    public void setDefaultScrollY(int defaultScrollY) {
        this.defaultScrollY = defaultScrollY;
    }

    @Override
    public void fling(int velocityY) {
        if (enableFling) {
            super.fling(velocityY);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (defaultScrollY >= 0 && getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
            scrollTo(getScrollX(), defaultScrollY);
            defaultScrollY = -1;
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // A listener that moved the view itself returns true; the stale position is not passed on.
        if (scrollViewListener != null && scrollViewListener.onScrollChanged(this, x, y, oldX, oldY)) {
            return;
        }
        super.onScrollChanged(x, y, oldX, oldY);
    }

    public interface ScrollViewListener {
        /**
         * @return true when the listener changed the scroll position itself
         */
        boolean onScrollChanged(ScrollViewForStoreDetail scrollView, int x, int y, int oldX, int oldY);
    }
}
