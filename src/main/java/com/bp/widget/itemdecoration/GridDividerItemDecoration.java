/*
 * Splits each gap between the columns, so neighbouring cells are spacePx apart and both outer
 * edges get spacePx. Cells in the first row also get top space, and every cell gets bottom space.
 */
package com.bp.widget.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps of spacePx around and between the cells of a grid with spanCount columns.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;

    public GridDividerItemDecoration(int spacePx, int spanCount) {
        this.space = spacePx;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed have no adapter position and get no offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // Example with space 30 and 3 columns: column 0 gets left 30 and right 10, column 1 gets
        // 20 and 20, and column 2 gets 10 and 30, so each inner gap is 10+20 = 30.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        if (position < spanCount) {
            outRect.top = space;
        }
        outRect.bottom = space;
    }
}
