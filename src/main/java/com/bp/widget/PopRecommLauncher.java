/*
 * Shows a full-screen, centred popup with cancel and go buttons and reports the choice through
 * LauncherRecommPopListener. The window is built once in the constructor; callers set the listener
 * and call showPopWindow. Each button first closes the window, then calls onDismiss or
 * onGoLauncher. No dismiss listener is registered, so an outside touch closes the popup without
 * any callback.
 */
package com.bp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

public class PopRecommLauncher {

    private Context context;
    private PopupWindow popupWindow;
    private View contentView;

    private LauncherRecommPopListener listener;


    public PopRecommLauncher(Context context) {
        this.context = context;
        initPopupWindow();
    }

    /**
     * Returns without closing once the hosting Activity is finishing or destroyed.
     */
    public void dimiss() {
        try {
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing() ||
                    ((Activity) context).isDestroyed()) {
                    return ;
                }
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any Exception or Error during construction is only printed, leaving popupWindow null;
     * showPopWindow then returns early.
     */
    public void initPopupWindow() {

        try {
            contentView = LayoutInflater.from(context).inflate(R.layout.w_pop_launcher_recom, null, false);
            contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs even when dimiss returned early, since dimiss gives no
                    // result to check.
                    PopRecommLauncher.this.dimiss();
                    if (PopRecommLauncher.this.listener != null) {
                        listener.onDismiss();
                    }
                }
            });
            contentView.findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopRecommLauncher.this.dimiss();
                    if (PopRecommLauncher.this.listener != null) {
                        listener.onGoLauncher();
                    }
                }
            });

            // Full screen in both directions with the popalphaanim style; the non-null background
            // below lets outside touches close it on older platform versions.
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            //set clickable outside
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setAnimationStyle(R.style.popalphaanim);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void setListener(LauncherRecommPopListener listener) {
        this.listener = listener;
    }

    /**
     * A null recomPkg, context, anchor or window keeps the popup hidden, as does a window already
     * on screen.
     */
    public void showPopWindow(View parentView, String recomPkg) {
        try {
            Logger.debug("show loading pop start");
            if (context == null || parentView == null
                    || recomPkg == null || popupWindow == null) {
                Logger.debug("show loading pop check params context=" + context
                        + "| parentview=" + parentView + "| packageName=" + recomPkg);
                return;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                Logger.debug("show loading pop is showing");
                return;
            }
            popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            Logger.info("show loading pop end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks fire only from the buttons, after dimiss; an outside touch sends neither.
     */
    public interface LauncherRecommPopListener {
        /**
         * click dismiss
         */
        void onDismiss();

        /**
         * click go launcher
         */
        void onGoLauncher();
    }
}
