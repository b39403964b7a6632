/*
 * Reserves vertical space around rows using two dp values turned into pixels once in the
 * constructor; nothing is drawn.
 */
package com.bp.launcher.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.display.UiUtils;

/**
 * Vertical list spacing: spacing dp between rows, padding dp above the first and below the last.
 */
public class DividerLinerDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int padding;

    public DividerLinerDecoration(int spacingDp, int paddingDp) {
        this.spacing = UiUtils.dpToPx(spacingDp);
        this.padding = UiUtils.dpToPx(paddingDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Adapter position 0 gets the outer padding on top and any other row the gap; a
        // single-item list gets padding both above and below.
        outRect.top = position == 0 ? padding : spacing;
        if (position == state.getItemCount() - 1) {
            outRect.bottom = padding;
        }
    }
}
