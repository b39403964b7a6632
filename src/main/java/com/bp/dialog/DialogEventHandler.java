package com.bp.dialog;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Sees a popup dialog's touches and keys before the dialog handles them; a true onKey consumes
 * the key.
 */
public interface DialogEventHandler {
    void onTouch(MotionEvent event);

    boolean onKey(int keyCode, KeyEvent event);
}
