/*
 * Animates scale and alpha together over 200 ms. The view becomes visible before show's animation
 * starts and becomes GONE only after hide's animation finishes.
 */
package com.bp.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Floating round button that scales in with show() and scales out with hide().
 */
public class YFloatingButton extends AppCompatImageView {

    public YFloatingButton(Context context) {
        super(context);
    }

    public YFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        // Cancelling first stops a running hide before its end action can run, so the button is
        // not set GONE after it has been shown.
        animate().cancel();
        setVisibility(VISIBLE);
        animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(200).withEndAction(null).start();
    }

    public void hide() {
        animate().cancel();
        // The end action runs only when the animation ends without being cancelled.
        animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }).start();
    }
}
