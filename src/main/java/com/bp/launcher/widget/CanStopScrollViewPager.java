/*
 * A ViewPager subclass that declares only the two standard constructors and passes both straight
 * to ViewPager.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab pager of the store screens.
 */
public class CanStopScrollViewPager extends ViewPager {

    public CanStopScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public CanStopScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
