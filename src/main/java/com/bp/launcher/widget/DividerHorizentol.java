package com.bp.launcher.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.display.UiUtils;

/**
 * Horizontal gap of the given dp between the rows of a vertical list (none above the first row).
 */
public class DividerHorizentol extends RecyclerView.ItemDecoration {
    private final int space;

    public DividerHorizentol(int spaceDp) {
        this.space = UiUtils.dpToPx(spaceDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = space;
        }
    }
}
