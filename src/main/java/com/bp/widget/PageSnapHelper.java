/*
 * Lets LinearSnapHelper pick a fling target, then limits that target to a card next to the current
 * one.
 */
package com.bp.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * SnapHelper that moves at most one card per fling.
 */
public class PageSnapHelper extends SnapHelper {

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int current = getSnapPosition(layoutManager);
        int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (current == RecyclerView.NO_POSITION || target == RecyclerView.NO_POSITION) {
            return target;
        }
        // Clamps the target to one step: with current 4, a target of 7 gives 5 and a target of 1
        // gives 3.
        return Math.max(current - 1, Math.min(current + 1, target));
    }
}
