/*
 * Splits the column gap between neighbouring items and adds the row gap above every row but the
 * first. It takes the column count from a GridLayoutManager, or assumes two otherwise.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.util.DensityUtils;

/**
 * Two-column grid gaps: horizontal dp between the columns (the gap taken out of the item width),
 * vertical dp between the rows.
 */
public class NotifyGridItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    public NotifyGridItemDecoration(Context context, int horizontalDp, int verticalDp) {
        this.horizontal = DensityUtils.dpToPx(context, horizontalDp);
        this.vertical = DensityUtils.dpToPx(context, verticalDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 2;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        // A view with no adapter position, such as one being removed, gets no offsets.
        if (position < 0) {
            return;
        }
        // Example with two columns and 12 px: the left item of each row gets 6 px on its right and
        // the right item 6 px on its left, so 12 px lies between them.
        if (position % spanCount == 0) {
            outRect.right = horizontal / 2;
        } else {
            outRect.left = horizontal / 2;
        }
        if (position >= spanCount) {
            outRect.top = vertical;
        }
    }
}
