package com.bp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Loading overlay: a centred spinner over a layer that takes every touch while it is shown.
 */
public class LoadRelativeLayout extends RelativeLayout {

    public LoadRelativeLayout(Context context) {
        this(context, null);
    }

    public LoadRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(progressBar, params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
