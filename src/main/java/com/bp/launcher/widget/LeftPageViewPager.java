/*
 * A single flag gates both touch hooks of this pager. When the flag is false it neither intercepts
 * nor consumes events. When it is true the stock pager behaviour runs.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bp.util.Logger;

/**
 * ViewPager whose swiping is off by default; touches pass through to children until
 * setTouchEnabled(true) turns paging on.
 */
public class LeftPageViewPager extends ViewPager {

    private boolean touchEnabled = false;
    public LeftPageViewPager(@NonNull Context context) {
        super(context);
    }

    public LeftPageViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When enabled, an exception thrown by the superclass while deciding whether to intercept
        // is printed and treated as "don't intercept", so the gesture still reaches the children.
        if (touchEnabled) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            return super.onTouchEvent(event);
        } else {
            Logger.debug("onInterceptTouchEvent  leftpage !!!");
            // Returning false means this view did not consume the event.
            return false;
        }
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }
}
