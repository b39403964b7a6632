/*
 * Shows a bottom-anchored full-screen tip with two choices: open the system default-apps settings
 * to make this launcher the home app, or leave home for the wallpaper screen. The activity is held
 * through a WeakReference, so each button rechecks that it is still present and not finishing
 * before using it. show informs the PopupListener and posts a 15-second auto-dismiss on the parent
 * view. The window's dismiss listener calls onPopDismiss whenever the window closes.
 */
package com.bp.launcher.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.activity.ActMainActivity;
import com.bp.global.base.app.AppContextHolder;
import com.bp.display.SettingsManager;
import com.bp.launcher.activity.HomeActivity;
import com.bp.listener.PopupListener;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.Logger;

import java.lang.ref.WeakReference;

import live.wallpaper.t910000536.R;

public class HomeChoicePopup {
    /**
     * Weak, so the popup does not keep a finished HomeActivity alive; get() may return null at any
     * call.
     */
    private WeakReference<HomeActivity> activityRef;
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
    private PopupListener listener;

    public HomeChoicePopup(HomeActivity activity) {
        activityRef = new WeakReference<>(activity);
        initView();
    }

    public void dismiss() {
        try {
            // If the reference has been cleared, instanceof is false and the window is dismissed
            // directly.
            if (activityRef != null && activityRef.get() instanceof Activity  && (activityRef.get().isFinishing() || activityRef.get().isDestroyed())) {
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
            contentView = LayoutInflater.from(activityRef.get()).inflate(R.layout.pop_launcher_home_choice, null, false);
            // Touching anywhere on the full-screen content closes the tip.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            TextView textView = contentView.findViewById(R.id.launcher_tv);
            String desc = AppContextHolder.getString(R.string.set_home_tips);
            // The tip text is a format string, and the app name is filled into its placeholder.
            String showStr = String.format(desc, AppContextHolder.getString(org.cocos2dx.lib.R.string.app_name));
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
                    dismiss();
                    // The window closes first; the checks after it guard the logging and the
                    // settings launch, because the reference may have been cleared while the tip
                    // was up.
                    if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                        return;
                    }
                    EventTracker.logEvent("L_DeskTop", "Default_Click", Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.SDK_INT, 0L);
                    // Records that a default-launcher request was made and that wallpaper was not
                    // the option chosen, then hands control to the system settings screen.
                    SettingsManager.getInstance().setDefaultLauncherRequested(true);
                    SettingsManager.getInstance().setWallpaperChosen(false);
                    AppUtils.openDefaultAppsSettings(activityRef.get());
                }
            });
            contentView.findViewById(R.id.ll_wallpaper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                        return;
                    }
                    EventTracker.logEvent("L_DeskTop", "Default_Wallpaper", "", 0L);
                    // Marks the wallpaper path as chosen and lets HomeActivity prepare to leave
                    // before ActMainActivity opens with fromLauncher set to false.
                    SettingsManager.getInstance().setWallpaperChosen(true);
                    activityRef.get().prepareLeaveHome();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromLauncher", false);
                    activityRef.get().openActivity(ActMainActivity.class, bundle);
                }
            });


            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // Fires for every close, whether from dismiss, an outside touch or the auto-dismiss
            // timer.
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
     * Returns without showing when the parent view or the reference is null, when the activity is
     * finishing or destroyed, or when the tip is already up.
     */
    public void show(View parentView) {
        try {
            Logger.debug("show loading pop start");
            if (activityRef == null || parentView == null) {
                Logger.debug("show loading pop check params context=" + activityRef + "| parentview=" + parentView);
                return;
            }
            if (activityRef != null && activityRef.get() instanceof Activity && (activityRef.get().isFinishing() || activityRef.get().isDestroyed())) {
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
