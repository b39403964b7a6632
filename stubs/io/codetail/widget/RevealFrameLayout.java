// Stand-in for CircularReveal (ozodrukh) io.codetail.widget.RevealFrameLayout: a plain FrameLayout.
package io.codetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Adds no reveal clipping, unlike the real layout.
 */
public class RevealFrameLayout extends FrameLayout {

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
