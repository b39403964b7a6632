/*
 * Builds one full-screen PopupWindow when constructed and shows it on request. Both buttons end in
 * dismiss, and the update button first opens this app's store page through AppUtils.openPlayStore.
 * If building fails, the window stays null, and showPopWindow and dismiss then do nothing.
 */
package com.bp.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bp.util.AppUtils;
import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

/**
 * Full-screen "new version available" prompt: Update opens this app's Play Store page, the close
 * button only closes.
 */
public class PopVersionUpdate {
    private final Activity activity;
    private PopupWindow popupWindow;

    public PopVersionUpdate(Activity activity) {
        this.activity = activity;
        initPopupWindow();
    }

    private void initPopupWindow() {
        try {
            // Inflated without a parent, so the size comes from the PopupWindow below rather than
            // from the layout's root.
            View contentView = LayoutInflater.from(activity).inflate(R.layout.w_pop_version_update, null, false);
            contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            contentView.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openPlayStore(activity, activity.getPackageName());
                    dismiss();
                }
            });
            // Matching the parent in both directions makes the prompt cover the screen.
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // On older platform versions a PopupWindow reacts to outside touches and the back key
            // only when it has a background, so an empty drawable is set.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // Once the activity is finishing or destroyed, the call returns without touching the
        // window.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void showPopWindow(View parentView) {
        try {
            // The isShowing check stops repeated calls from showing the same window twice; a
            // missing anchor or a closing activity also skips showing.
            if (parentView == null || popupWindow == null || popupWindow.isShowing()
                    || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
