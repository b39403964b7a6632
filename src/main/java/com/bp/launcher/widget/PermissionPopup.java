/*
 * Shows a centered full-screen prompt worded with the app's name. Its allow and deny buttons both
 * record in AppConfig settings that the upload permission was asked, and both close the prompt;
 * they differ only in the order of those two steps. show tells the PopupListener after the window
 * is up, and the window's dismiss listener calls onPopDismiss on every close.
 */
package com.bp.launcher.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.core.config.AppConfig;
import com.bp.launcher.activity.HomeActivity;
import com.bp.listener.PopupListener;
import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

public class PermissionPopup {
    /**
     * Held strongly for the popup's lifetime; used for inflating, for string lookup and for the
     * finishing checks.
     */
    private HomeActivity activity;
    private PopupWindow popupWindow;
    private View contentView;
    private PopupListener listener;

    public PermissionPopup(HomeActivity activity) {
        this.activity = activity;
        initView();
    }


    public void dismiss() {
        try {
            // Skips dismissing when the activity is finishing or destroyed, so no window call is
            // made against a dying activity.
            if (activity != null && activity instanceof Activity && (activity.isFinishing() || activity.isDestroyed())) {
                return;
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView() {

        try {
            contentView = LayoutInflater.from(activity).inflate(R.layout.pop_upload_pkg_permision, null, false);
            contentView.findViewById(R.id.tv_deny).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deny closes the window before setting the asked flag; allow below does the
                    // reverse.
                    dismiss();
                    AppConfig.getSettings().setUploadPermissionAsked(true);
                }
            });

            contentView.findViewById(R.id.tv_allow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.getSettings().setUploadPermissionAsked(true);
                    dismiss();
                }
            });

            TextView textView = contentView.findViewById(R.id.tv1);
            String desc = activity.getString(R.string.permission_tv_launcher);
            // The message is a format string, and the app name is filled into its placeholder.
            String showStr = String.format(desc, activity.getString(org.cocos2dx.lib.R.string.app_name));
            textView.setText(showStr);

            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // Fires for every close, including outside touches and both buttons.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (listener != null) {
                        listener.onPopDismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    /**
     * Centered, with no auto-dismiss timer. onPopShow is called only after showAtLocation returns,
     * so an exception there skips it.
     */
    public void show(View parentView) {
        try {
            Logger.debug("show emoji pop start");
            if (activity == null || parentView == null) {
                return;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                return;
            }
            Logger.debug("show emoji pop start 2");
            popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            if (listener != null) {
                listener.onPopShow();
            }
            Logger.debug("show emoji pop end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
