/*
 * Adds a top offset of the converted gap to every row except the first, so the gaps appear only
 * between rows.
 */
package com.bp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.util.DensityUtils;

/**
 * Gap of space dp between the rows of a vertical list.
 */
public class VerticListItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public VerticListItemDecoration(Context context, int spaceDp) {
        // The gap is converted from dp to pixels once, when the decoration is created.
        this.space = DensityUtils.dpToPx(context, spaceDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position 0 gets no offset, and neither do views with no adapter position, which return
        // -1.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = space;
        }
    }
}
