/*
 * Builds a themed PopupDialog from either a ready View or a layout resource and places its window
 * according to a numeric position code; show only configures the dialog, and showDialog displays
 * it. dismiss, isShowing, getContext and showDialog all act on the dialog field, so show must have
 * run first or they dereference null. The inner PopupDialog passes touches and key presses to an
 * optional handler, and the menu key cancels it while the outer cancelOnMenuKey flag is true.
 */
package com.bp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import live.wallpaper.t910000536.R;

public class ShareDialogHelper {
    /**
     * Read through the outer instance by PopupDialog.onKeyDown; only position 4 clears it and
     * nothing here sets it back, so it stays false for later dialogs from the same helper.
     */
    public boolean cancelOnMenuKey = true;
    protected PopupDialog dialog;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 48 dp at density 2.625 gives
     * 126.0 + 0.5, so 126.
     */
    public int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Context getContext() {
        return dialog.getContext();
    }

    /**
     * Position codes: 1 bottom, 2 and 7 top right (7 also 48 dp down and wrap-content sized), 5
     * top left, 6 top centre, 8 bottom centre, and 4 only disables the menu-key cancel; other
     * codes leave gravity as the theme sets it, though fullWidth still applies.
     */
    public void show(Activity activity, View view, int layoutResId, int position, boolean fullWidth) {
        dialog = new PopupDialog(activity, R.style.popBottomDialog);
        if (view == null) {
            dialog.setContentView(layoutResId);
        } else {
            dialog.setContentView(view);
        }
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        // Without a window nothing is positioned and fullWidth is ignored, but the dialog already
        // exists and showDialog can still display it.
        if (win == null) {
            return;
        }

        android.view.WindowManager.LayoutParams lp = win.getAttributes();
        if (fullWidth) {
            lp.width = activity.getWindow().getAttributes().width;
        }

        switch (position) {
            case 1: {
                // Clearing FLAG_DIM_BEHIND leaves the content behind undimmed; unlike codes 2 and
                // 5 to 8, this one does not add FLAG_NOT_FOCUSABLE, so the dialog can still take
                // key focus.
                lp.flags &= ~(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                lp.gravity = Gravity.BOTTOM;

                String vers = Build.VERSION.SDK;
                if (vers != null) {
                    Integer.valueOf(vers).intValue();
                }

                break;
            }
            case 2: {
                // FLAG_NOT_FOCUSABLE keeps key input going to the window behind, so the menu-key
                // handling in PopupDialog does not receive those keys for this placement.
                lp.flags = (lp.flags & (~(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)))
                        | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                lp.gravity = Gravity.RIGHT | Gravity.TOP;

                String vers = Build.VERSION.SDK;
                if (vers != null) {
                    Integer.valueOf(vers).intValue();
                }

                break;
            }
            case 4: {
                this.cancelOnMenuKey = false;
                break;
            }
            case 5: {
                lp.flags = (lp.flags & (~(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)))
                        | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            }
            case 6: {
                lp.flags = (lp.flags & (~(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)))
                        | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

                String vers = Build.VERSION.SDK;
                // The string SDK level is parsed and compared with CUPCAKE; on any later level the
                // custom window animation is set.
                if (vers != null && Integer.valueOf(vers) > Build.VERSION_CODES.CUPCAKE) {
                    win.setWindowAnimations(R.style.CustomDialogTheme);
                }
                break;
            }
            case 7: {
                lp.flags = (lp.flags & (~(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)))
                        | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.y = dpToPx(getContext(), 48);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                String vers = Build.VERSION.SDK;
                if (vers != null) {
                    Integer.valueOf(vers).intValue();
                }
                break;
            }
            case 8:
                lp.flags = (lp.flags & (~(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)))
                        | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

                String vers = Build.VERSION.SDK;
                if (vers != null && Integer.valueOf(vers) > Build.VERSION_CODES.CUPCAKE) {
                    win.setWindowAnimations(R.style.CustomDialogTheme);
                }
                break;

        }

        // Changes to lp take effect only when written back here, once, after the switch.
        win.setAttributes(lp);
    }
    public boolean isShowing() {
        return dialog.isShowing();
    }
    public void showDialog() {
        dialog.show();
    }
    public class PopupDialog extends Dialog {
        private DialogEventHandler eventHandler = null;

        public PopupDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Normal dispatch runs after the handler regardless.
            if (this.eventHandler != null) {
                this.eventHandler.onTouch(ev);
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // A handler that consumes the key stops all further handling, including the menu-key
            // cancel below.
            if (this.eventHandler != null && this.eventHandler.onKey(keyCode, event)) {
                return true;
            }
            // The menu key cancels the dialog while cancelOnMenuKey is true.
            if (keyCode == KeyEvent.KEYCODE_MENU && ShareDialogHelper.this.cancelOnMenuKey && isShowing()) {
                cancel();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }
}
