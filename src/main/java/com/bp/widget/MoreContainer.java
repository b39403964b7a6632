/*
 * Feeds the touch events reaching the panel into one GestureDetector, both on their way down to
 * the children and in the panel's own onTouchEvent. When a fling moves mostly rightwards, the
 * detector calls the OnRightFling set through setListener. With no listener set, every fling is
 * left unhandled.
 */
package com.bp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Side panel that reports a fling to the right (the gesture that closes it) to OnRightFling.
 */
public class MoreContainer extends RelativeLayout {
    private final GestureDetector detector;
    private OnRightFling listener;

    public MoreContainer(Context context) {
        this(context, null);
    }

    public MoreContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be null when the detector did not see the down event.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Example: dx 120 with dy -40 is rightward and mostly horizontal, so the listener
                // fires; dx 30 with dy 80 is mostly vertical and is ignored.
                if (dx > 0 && Math.abs(dx) > Math.abs(dy) && listener != null) {
                    listener.onSlideRight();
                    return true;
                }
                return false;
            }
        });
    }

    public void setListener(OnRightFling listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Watches events bound for the children without intercepting them, so a fling that starts
        // over a child that takes the touch still reaches the listener.
        detector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public interface OnRightFling {
        void onSlideRight();
    }
}
