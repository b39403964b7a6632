/*
 * Paints a copy of the current group's header over the top of the list and routes taps on it.
 * After each normal draw, updateFloatingView takes the group of the first visible row, rebuilds
 * its header through the adapter and works out how far the next group's header pushes it up.
 * dispatchDraw then paints it, and dispatchTouchEvent tests touches against the same height and
 * offset. Nothing floats until setAdapter has stored a GroupStateAdapter.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.bp.clean.junkclean.GroupStateAdapter;

/**
 * An ExpandableListView whose expanded group keeps its header floating at the top while its
 * children scroll under it; the next header pushes it out. Tapping the floating header acts like
 * tapping the group. The adapter must be wrapped in a GroupStateAdapter.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    private GroupStateAdapter adapter;
    private OnGroupClickListener groupClickListener;
    private View floatingView;
    /**
     * Group whose header floatingView shows, or -1 when nothing floats; it decides whether
     * floatingView can be handed back to the adapter as the convert view.
     */
    private int floatingGroup = -1;
    /**
     * Vertical shift of the floating header, zero or negative, recomputed on each draw in
     * updateFloatingView.
     */
    private int floatingOffset;
    /**
     * Whether the current gesture started on the floating header; it is fixed at ACTION_DOWN and
     * cleared at ACTION_UP or ACTION_CANCEL.
     */
    private boolean floatingTouched;

    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (!(adapter instanceof GroupStateAdapter)) {
            throw new IllegalArgumentException("The adapter must be a GroupStateAdapter");
        }
        this.adapter = (GroupStateAdapter) adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        super.setOnGroupClickListener(onGroupClickListener);
        this.groupClickListener = onGroupClickListener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updateFloatingView();
        if (floatingView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + floatingOffset);
            floatingView.draw(canvas);
            canvas.restore();
        }
    }

    private void updateFloatingView() {
        int group = -1;
        if (adapter != null && getChildCount() > 0) {
            int first = getFirstVisiblePosition();
            long packed = getExpandableListPosition(first);
            group = getPackedPositionGroup(packed);
            // The first row is itself a group header still fully in place, so the real header is
            // visible and no copy is needed.
            boolean headerInPlace = getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP
                    && getChildAt(0).getTop() >= getPaddingTop();
            if (group < 0 || headerInPlace || !adapter.isGroupExpanded(group)) {
                group = -1;
            }
        }
        if (group < 0) {
            floatingView = null;
            floatingGroup = -1;
            return;
        }
        floatingView = adapter.getGroupView(group, true, floatingGroup == group ? floatingView : null, this);
        floatingGroup = group;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        floatingView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        floatingView.layout(0, 0, width, floatingView.getMeasuredHeight());

        floatingOffset = 0;
        if (group + 1 < adapter.getGroupCount()) {
            int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - getFirstVisiblePosition();
            if (next >= 0 && next < getChildCount()) {
                int top = getChildAt(next).getTop() - getPaddingTop();
                // Example: with a header 48 px tall and the next header 30 px below the top
                // padding, offset = min(0, 30 - 48) = -18, so the copy slides up 18 px.
                floatingOffset = Math.min(0, top - floatingView.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean onFloating = floatingView != null
                && ev.getY() < getPaddingTop() + floatingOffset + floatingView.getMeasuredHeight();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            floatingTouched = onFloating;
        }
        if (!floatingTouched) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP && onFloating) {
            int group = floatingGroup;
            // With no listener, or one that returns false, the group collapses, since the floating
            // header only shows for an expanded group; setSelectedGroup then brings that group to
            // the top.
            if (groupClickListener == null || !groupClickListener.onGroupClick(this, floatingView, group, adapter.getGroupId(group))) {
                collapseGroup(group);
            }
            setSelectedGroup(group);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            floatingTouched = false;
        }
        // Every event of a gesture that started on the floating header is consumed here, so the
        // list neither scrolls nor clicks under it.
        return true;
    }
}
