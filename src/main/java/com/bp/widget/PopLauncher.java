/*
 * Shows a bottom-anchored popup, full width and as tall as its content, that asks the user to set
 * the wallpaper and names the app in its text. The window is built once in the constructor;
 * callers register a PopListener, then call showPopWindow. The listener hears onPopShow just
 * before the window appears, onSetClick after the settings button asks the window to close, and
 * onPopDismiss from the window's dismiss listener whenever it closes.
 */
package com.bp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

public class PopLauncher {

    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private PopListener mPopListener;

    public PopLauncher(Context context) {
        this.context = context;
        initPopupWindow();
    }

    /**
     * Returns without dismissing once the hosting Activity is finishing or destroyed, so
     * onPopDismiss is not sent in that case.
     */
    public void dismiss() {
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

    public void initPopupWindow() {

        try {
            contentView = LayoutInflater.from(context).inflate(R.layout.pop_launcher_wallpaper, null, false);
            TextView textView = contentView.findViewById(R.id.set_wallpaper_tv);
            // The string resource is used as a format whose argument is the app_name string.
            textView.setText(String.format(context.getString(R.string.dialog_home_wallpaper_set), context.getString(org.cocos2dx.lib.R.string.app_name)));
            ImageView imgClose = contentView.findViewById(R.id.iv_close);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopLauncher.this.dismiss();
                }
            });
            contentView.findViewById(R.id.button_settting_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means onPopDismiss normally reaches the listener before
                    // onSetClick.
                    PopLauncher.this.dismiss();
                    if (mPopListener != null) {
                        mPopListener.onSetClick();
                    }
                }
            });

            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            //set clickable outside
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // Fires whenever the window closes, whether through the close button, the settings
            // button or an outside touch, so listener cleanup can live in onPopDismiss.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mPopListener != null) {
                        mPopListener.onPopDismiss();
                    }
                }
            });
            popupWindow.setAnimationStyle(R.style.popanim);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void setPopListener(PopListener popListener) {
        mPopListener = popListener;
    }

    /**
     * Skips showing when the context or anchor is null, when the Activity is finishing or
     * destroyed, or when the window is already up. Otherwise onPopShow runs before showAtLocation.
     */
    public void showPopWindow(View parentView) {
        try {
            Logger.info("show loading pop start");
            if (context == null || parentView == null) {
                Logger.debug("show loading pop check params context=" + context
                        + "| parentview=" + parentView);
                return;
            }
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing() ||
                        ((Activity) context).isDestroyed()) {
                    return ;
                }
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                Logger.debug("show loading pop is showing");
                return;
            }
            if (mPopListener != null) {
                mPopListener.onPopShow();
            }
            popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            Logger.info("show loading pop end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks from PopLauncher; none is called unless setPopListener has been given a non-null
     * listener.
     */
    public interface PopListener {
        /**
         * click set
         */
        void onSetClick();
        /**
         * pop window show
         */
        void onPopShow();
        /**
         * pop windoow dismiss
         */
        void onPopDismiss();
    }
}
