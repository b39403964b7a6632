/*
 * Shows a bottom-anchored full-screen tip asking the user to make this app the home launcher. Its
 * button records the request in SettingsManager and opens the system default-apps settings. show
 * tells the PopupListener, then posts a 15-second auto-dismiss on the parent view before showing
 * the window. The window's dismiss listener reports every close, whether it comes from the button,
 * the close icon, a tap on the content, an outside touch or the timer.
 */
package com.bp.launcher.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.display.SettingsManager;
import com.bp.launcher.activity.HomeActivity;
import com.bp.listener.PopupListener;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

public class SetHomePopup {
    private PopupWindow popupWindow;
    /**
     * A single shared instance, so show can remove a pending timer before posting a new one.
     */
    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private View contentView;
    private HomeActivity activity;
    private PopupListener listener;

    public SetHomePopup(HomeActivity activity) {
        this.activity = activity;
        initView();
    }

    /**
     * Returns early when the activity is finishing or destroyed; otherwise it dismisses the window
     * if one was built.
     */
    public void dismiss() {
        try {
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

            // If inflation or any later step throws, the error is printed and popupWindow may stay
            // null.
            contentView = LayoutInflater.from(activity).inflate(R.layout.pop_launcher_home, null, false);
            // Touching anywhere on the full-screen content closes the tip.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            TextView textView = contentView.findViewById(R.id.launcher_tv);
            String desc = activity.getString(R.string.set_home_tips);
            // The tip text is a format string, and the app name is filled into its placeholder.
            String showStr = String.format(desc, activity.getString(org.cocos2dx.lib.R.string.app_name));
            textView.setText(showStr);

            contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            contentView.findViewById(R.id.button_settting_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window closes first; the check after it guards the logging and the
                    // settings launch.
                    dismiss();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // The event label joins manufacturer, model and SDK level with colons, so a
                    // device reporting maker "M", model "X" and level 34 logs "M:X:34".
                    EventTracker.logEvent("L_DeskTop", "Default_Click", Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.SDK_INT, 0L);
                    // Records that a default-launcher request was made and that wallpaper was not
                    // the option chosen, before the settings screen opens.
                    SettingsManager.getInstance().setDefaultLauncherRequested(true);
                    SettingsManager.getInstance().setWallpaperChosen(false);
                    AppUtils.openDefaultAppsSettings(activity);
                }
            });

            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // Reports every close to the listener, however the window was dismissed.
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

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    /**
     * Returns without showing when the parent view or activity is null, the activity is finishing
     * or destroyed, or the tip is already up.
     */
    public void show(View parentView) {
        try {
            Logger.debug("show loading pop start");
            if (activity == null || parentView == null) {
                Logger.debug("show loading pop check params context=" + activity + "| parentview=" + parentView);
                return;
            }
            if (activity != null && activity instanceof Activity && (activity.isFinishing() || activity.isDestroyed())) {
                return;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                Logger.debug("show loading pop is showing");
                return;
            }
            // onPopShow runs before the window appears, so the listener is told even if
            // showAtLocation then throws.
            if (listener != null) {
                listener.onPopShow();
            }
            // close the tip automatically after 15 seconds; an earlier show's timer is dropped
            parentView.removeCallbacks(autoDismiss);
            parentView.postDelayed(autoDismiss, 15000);
            // Anchored to the bottom of the parent's window, with no offset.
            popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            Logger.debug("show loading pop end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
