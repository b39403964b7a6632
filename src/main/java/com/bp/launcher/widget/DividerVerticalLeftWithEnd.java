package com.bp.launcher.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap left of every item in a horizontal list, plus a gap right of the last item.
 */
public class DividerVerticalLeftWithEnd extends RecyclerView.ItemDecoration {
    private final int space;
    private final int endSpace;

    public DividerVerticalLeftWithEnd(int space, int endSpace) {
        this.space = space;
        this.endSpace = endSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = space;
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.right = endSpace;
        }
    }
}
