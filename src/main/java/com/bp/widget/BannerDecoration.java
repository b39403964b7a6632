package com.bp.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.display.UiUtils;

/**
 * Gap of space dp on both sides of every card of a horizontal carousel.
 */
public class BannerDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public BannerDecoration(int spaceDp) {
        this.space = UiUtils.dpToPx(spaceDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
    }
}
