package com.bp.launcher.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.display.UiUtils;

/**
 * Two-column grid spacing: spacing dp between rows, padding dp between the two columns (the gap
 * RVAdapter takes out of the item width). Full-width items get no side gap.
 */
public class DividerWallpaperCategoryDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int padding;

    public DividerWallpaperCategoryDecoration(int spacingDp, int paddingDp) {
        this.spacing = UiUtils.dpToPx(spacingDp);
        this.padding = UiUtils.dpToPx(paddingDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = spacing;
        if (!(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return;
        }
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (params.getSpanSize() != 1) {
            return;
        }
        if (params.getSpanIndex() == 0) {
            outRect.right = padding / 2;
        } else {
            outRect.left = padding / 2;
        }
    }
}
