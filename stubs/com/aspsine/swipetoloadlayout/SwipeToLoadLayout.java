// Stand-in for SwipeToLoadLayout (Aspsine 1.0.x): pull the target down past the header's height to refresh.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    private static final int REFRESH_COMPLETE_DELAY = 300;

    private final int touchSlop;
    private View header;
    private View target;
    private OnRefreshListener refreshListener;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private float downY;
    private int offset;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Takes the first child that implements both trigger interfaces as the header, and the
        // first non-trigger child as the target. The real layout finds these views by their ids.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null && child instanceof SwipeRefreshTrigger && child instanceof SwipeTrigger) {
                header = child;
            } else if (target == null && !(child instanceof SwipeTrigger)) {
                target = child;
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshEnabled(boolean enable) {
        refreshEnabled = enable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Only stores the flag here. The real layout also runs the footer's load-more and calls its
     * load-more listener.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing == this.refreshing || header == null) {
            return;
        }
        if (refreshing) {
            trigger().onPrepare();
            setOffset(headerHeight());
            trigger().onMove(offset, false, true);
            trigger().onRelease();
            startRefresh();
        } else {
            this.refreshing = false;
            trigger().onComplete();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!SwipeToLoadLayout.this.refreshing) {
                        setOffset(0);
                        trigger().onReset();
                    }
                }
            }, REFRESH_COMPLETE_DELAY);
        }
    }

    private void startRefresh() {
        refreshing = true;
        ((SwipeRefreshTrigger) header).onRefresh();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private SwipeTrigger trigger() {
        return (SwipeTrigger) header;
    }

    private int headerHeight() {
        return header.getMeasuredHeight();
    }

    /**
     * The offset jumps straight to its new value in this stub. The real layout scrolls to it with
     * an animation.
     */
    private void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }

    private boolean canPull() {
        return refreshEnabled && !refreshing && header != null && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    trigger().onPrepare();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    trigger().onPrepare();
                }
                if (dragging) {
                    setOffset(Math.max(0, (int) ((ev.getY() - downY - touchSlop) / 2)));
                    trigger().onMove(offset, false, false);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    trigger().onRelease();
                    if (offset >= headerHeight() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setOffset(headerHeight());
                        startRefresh();
                    } else {
                        setOffset(0);
                        trigger().onReset();
                    }
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY);
            int childHeight = child == target
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, height - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
            child.measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top;
            if (child == target) {
                top = getPaddingTop() + lp.topMargin + offset;
            } else if (child == header) {
                top = getPaddingTop() + offset - child.getMeasuredHeight();
            } else {
                // Any other child, such as a load-more footer, is parked below the bottom and can
                // never be pulled up here, unlike in the real layout.
                top = bottom;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
