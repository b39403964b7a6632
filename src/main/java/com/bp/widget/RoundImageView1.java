package com.bp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bp.display.UiUtils;

/**
 * Rounded ImageView with smaller corners, for icons and previews in lists.
 */
public class RoundImageView1 extends RoundImageView {

    public RoundImageView1(Context context) {
        this(context, null);
    }

    public RoundImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRadius(UiUtils.dpToPx(5));
    }
}
