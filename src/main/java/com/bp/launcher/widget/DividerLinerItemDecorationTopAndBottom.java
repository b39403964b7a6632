/*
 * Draws a one-pixel line on the top and bottom edge of each attached row, spanning the width
 * inside the list's padding; no offsets are reserved.
 */
package com.bp.launcher.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin line above and below every row of a vertical list.
 */
public class DividerLinerItemDecorationTopAndBottom extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public DividerLinerItemDecorationTopAndBottom() {
        // White at alpha 0x33, about 20% opacity.
        paint.setColor(0x33FFFFFF);
        paint.setStrokeWidth(1);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Where two rows touch, one row's bottom line and the next row's top line fall on the
            // same y.
            c.drawLine(left, child.getTop(), right, child.getTop(), paint);
            c.drawLine(left, child.getBottom(), right, child.getBottom(), paint);
        }
    }
}
