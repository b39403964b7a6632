/*
 * Splits its padded area into a columns × rows grid of equal integer cells and places each child
 * by its CellLayoutParams. onMeasure takes exactly the size the parent offers, then measures each
 * child to its span of cells. onLayout puts each child at its cell's top-left corner, using the
 * same cell sizes. A child added without CellLayoutParams is given cell 0,0 with a 1 × 1 span.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out on a grid of equal cells; each child sits at the cell, and spans the
 * cells, given by its CellLayoutParams.
 */
public class CellContainer extends ViewGroup {
    /**
     * Kept at 1 or more by setGridSize, so the cell sizes never divide by zero.
     */
    private int columns = 1;
    private int rows = 1;

    public CellContainer(Context context) {
        super(context);
    }

    public CellContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridSize(int columns, int rows) {
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
        // The cells change size, so the children must be measured and placed again.
        requestLayout();
    }

    public void addCell(View view) {
        addView(view);
    }

    private int cellWidth() {
        // Integer division leaves the remainder empty at the right edge: 1000 px over 3 columns
        // gives 333 px cells and 1 px unused.
        return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / columns;
    }

    private int cellHeight() {
        // Rounds down like cellWidth; the leftover pixels stay empty at the bottom.
        return (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / rows;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered size whatever the spec mode, so the parent must supply a real size; a
        // spec size of 0 makes every cell 0.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int cellWidth = cellWidth();
        int cellHeight = cellHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            // EXACTLY forces the span size: a 2 × 1 child on 333 × 400 cells measures 666 × 400,
            // whatever it asks for.
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth * lp.xSpan, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight * lp.ySpan, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = cellWidth();
        int cellHeight = cellHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            // Cell coordinates times cell size, offset by padding: cell (2, 1) on 333 × 400 cells
            // sits at 666, 400 plus the padding.
            int left = getPaddingLeft() + lp.x * cellWidth;
            int top = getPaddingTop() + lp.y * cellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other params makes addView convert them through
        // generateLayoutParams.
        return p instanceof CellLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new CellLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, 1, 1);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Keeps width and height, but the position and span reset to cell 0,0 with a 1 × 1 span.
        return new CellLayoutParams(p.width, p.height, 0, 0, 1, 1);
    }

    public static class CellLayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;
        public int xSpan;
        public int ySpan;

        public CellLayoutParams(int width, int height, int x, int y, int xSpan, int ySpan) {
            super(width, height);
            this.x = x;
            this.y = y;
            this.xSpan = xSpan;
            this.ySpan = ySpan;
        }
    }
}
