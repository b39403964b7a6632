package com.bp.launcher.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap of a fixed number of pixels left of every item in a horizontal list.
 */
public class DividerVerticalLeft extends RecyclerView.ItemDecoration {
    private final int space;

    public DividerVerticalLeft(float space) {
        this.space = (int) space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = space;
    }
}
