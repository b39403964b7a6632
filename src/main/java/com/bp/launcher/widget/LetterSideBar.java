/*
 * Divides its height into 27 equal cells, one per entry of LETTERS, and draws each label centred
 * in its cell. Touch handling maps the finger's y to a cell, highlights it and reports it through
 * OnLetterTouchListener. setCurrentLetter moves the bold highlight from outside. currentIndex and
 * touchIndex are -1 when nothing is selected or touched.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bp.display.UiUtils;

/**
 * Vertical A-Z (and #) index bar. Touching or dragging over it reports the letter under the
 * finger; setCurrentLetter highlights the section shown by the list.
 */
public class LetterSideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterTouchListener listener;
    private int currentIndex = -1;
    private int touchIndex = -1;

    public LetterSideBar(Context context) {
        this(context, null);
    }

    public LetterSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(UiUtils.spToPx(11));
    }

    public void setOnLetterTouchListener(OnLetterTouchListener listener) {
        this.listener = listener;
    }

    public void setCurrentLetter(String letter) {
        int index = -1;
        for (int i = 0; i < LETTERS.length; i++) {
            // Matching ignores case, so "b" selects B; a letter not in LETTERS, or null, leaves
            // index at -1 and nothing is highlighted.
            if (LETTERS[i].equalsIgnoreCase(letter)) {
                index = i;
            }
        }
        if (index != currentIndex) {
            currentIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == currentIndex || i == touchIndex ? Color.WHITE : 0x99FFFFFF);
            paint.setFakeBoldText(i == currentIndex);
            // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
            // down until the glyphs sit centred on the cell's middle.
            float y = cellHeight * i + cellHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Example: height 540 and y 100 give 100 / 540 * 27 = 5, that is F; a drag above or below
        // the bar is clamped to A or #.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The listener fires only when the finger enters a new cell, not on every move
                // event.
                if (index != touchIndex) {
                    touchIndex = index;
                    currentIndex = index;
                    if (listener != null) {
                        listener.onLetterTouch(LETTERS[index], true, index);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchIndex = -1;
                if (listener != null) {
                    // On release the last cell is reported with touching false; currentIndex keeps
                    // that letter bold until setCurrentLetter changes it.
                    listener.onLetterTouch(LETTERS[index], false, index);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnLetterTouchListener {
        void onLetterTouch(CharSequence letter, boolean touching, int position);
    }
}
