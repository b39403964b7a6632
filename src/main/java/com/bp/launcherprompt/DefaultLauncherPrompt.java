/*
 * Prompts the user to make this app the default home app, driven by the home activity.
 * checkDefaultLauncher is the entry point, and it returns at once when this app is already the
 * default. When retry is enabled in settings, a retry dialog is scheduled after 1 second;
 * otherwise, after 3 seconds, the first resume shows the guide popup. Later resumes, when outside
 * the interval since the last prompt, log whether the home app matches and show the guide or
 * fallback popup. Each popup records its show time in SettingsManager, which the interval check
 * reads, and dims the workspace and dock while it is visible.
 */
package com.bp.launcherprompt;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lib.ui.dialog.PopupDialog;

import com.bp.BpApplication;
import com.bp.display.SettingsManager;
import com.bp.display.DefaultLayout;
import com.bp.global.base.app.AppContextHolder;
import com.bp.listener.PopupListener;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.widget.HomeChoicePopup;
import com.bp.launcher.widget.SetHomePopup;
import com.bp.util.AppConstants;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

public class DefaultLauncherPrompt {

    /**
     * Stays true until the first delayed guide branch runs.
     */
    private boolean firstResume = true;
    /**
     * Chooses the guide popup over the fallback popup, and also gates showGuidePopup itself.
     */
    private boolean guideEnabled = true;
    /**
     * Public on/off switch that canShowPopup reads first.
     */
    public boolean enabled = true;
    private HomeActivity homeActivity;

    public void init() {

    }

    public void release(){

    }

    public DefaultLauncherPrompt(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
        init();
    }

    /**
     * True when less than 30 interval units have passed since the last recorded popup time. A
     * recorded time later than now gives a negative duration, which also counts as within the
     * interval.
     */
    private boolean isWithinDialogInterval(){
        long interval = 30L * AppConstants.INTERVAL_UNIT_MILLIS;
        long now = System.currentTimeMillis();
        long lastShowTime = SettingsManager.getInstance().getLastLauncherDialogTime();
        long duration = now - lastShowTime;
        if (duration < interval) {
            Logger.debug("set launcher dialog interval = " + duration);
            return true;
        }

        return false;
    }

    /**
     * The delayed runnables check this again after their delay because foreground or overlay state
     * can change while they wait.
     */
    public boolean canShowPopup() {
        return enabled
                && homeActivity.isForeground()
                && !homeActivity.getOverlayManager().hasOverlay();
    }

    public boolean isPopupShowing(){
        return (fallbackPopup != null && fallbackPopup.isShowing())
                || (guidePopup != null && guidePopup.isShowing());
    }

    public void dismissPopups(){
        if (guidePopup != null && guidePopup.isShowing()) {
            guidePopup.dismiss();
        }

        if (fallbackPopup != null && fallbackPopup.isShowing()) {
            fallbackPopup.dismiss();
        }
    }

    /**
     * Compares this app's package with the package AppUtils reports as the current home app; a
     * null report gives false.
     */
    public boolean isDefaultLauncher(){
        Context context = AppContextHolder.getContext();

        String currentHomePackage = AppUtils.getDefaultLauncherPackage(context);

        if (context.getPackageName().equals(currentHomePackage)) {
            return true;
        }

        return false;
    }

    public void showChooseAppDialog(final String packageName) {
        // Without window focus no dialog is built; the call only logs.
        if (!homeActivity.hasWindowFocus()) {
            Logger.error("chooseApp find Home View hasWindowFocus = false ");
            return;
        }

        try {
            PopupDialog.Builder builder = new PopupDialog.Builder(homeActivity);
            builder.customView(R.layout.dialog_select_app, false);
            final PopupDialog dialog = builder.show();
            Button btnChange = (Button) dialog.findViewById(R.id.btn_change_app);
            btnChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (homeActivity != null && !homeActivity.isFinishing()) {
                        // Dismisses first, then switches page only while the activity is alive.
                        homeActivity.switchPage(2);
                    }
                }
            });

            Button btnInstall = (Button) dialog.findViewById(R.id.btn_install_app);
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AppUtils.searchPlayStore(BpApplication.getContext(), packageName);
                }
            });

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public boolean isFirstResume() {
        return firstResume;
    }

    public void checkDefaultLauncher(){
        Logger.debug("onResume() --> enable= " + SettingsManager.getInstance().isLauncherRetryEnabled());
        if (isDefaultLauncher()) {
            return;
        }

        if (SettingsManager.getInstance().isLauncherRetryEnabled() && canShowPopup()) {
            // Default home and popup conditions are checked again after the 1-second delay, since
            // the user may have changed either meanwhile.
            homeActivity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String currentHome = AppUtils.getDefaultLauncherPackage(homeActivity);
                    String recommendLauncher = AppUtils.getContextPackageName(homeActivity);
                    if (!recommendLauncher.equals(currentHome) && canShowPopup()) {
                        showRetryDialog();
                    }
                }
            }, 1000);
        } else {

            homeActivity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The guide popup is shown right away on the first resume
                    if (firstResume && guideEnabled) {
                        showGuidePopup();
                        // Cleared after the showGuidePopup call whether or not a popup appeared,
                        // so a blocked first attempt is not retried as a first resume.
                        firstResume = false;
                    } else {
                        // Later resumes stay silent until the interval since the last shown popup
                        // has passed.
                        if(isWithinDialogInterval()) {
                            return;
                        }
                        String currentHome = AppUtils.getDefaultLauncherPackage(homeActivity);
                        // Event label is manufacturer:model:sdk:homePackage. The event value is 0
                        // when another app is home and 1 when this app is.
                        String msg = Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.SDK_INT + ":" + currentHome;
                        String recommendLauncher = AppUtils.getContextPackageName(homeActivity);

                        if (!recommendLauncher.equals(currentHome)) {
                            EventTracker.logEvent("L_DeskTop", "Check_Default", msg, 0);
                            if (guideEnabled) {
                                showGuidePopup();
                            } else {
                                showFallbackPopup();
                            }
                        } else {
                            EventTracker.logEvent("L_DeskTop", "Check_Default", msg, 1);
                            Logger.info(" Current Launcher is " + currentHome);
                        }
                    }
                }
            }, 3000);
        }
    }

    /**
     * Kept so isPopupShowing and dismissPopups can query and close the latest instances.
     */
    private HomeChoicePopup guidePopup;
    private SetHomePopup fallbackPopup;

    public void showGuidePopup() {
        if (!canShowPopup()) {
            return;
        }

        if (!guideEnabled) {
            return;
        }

        try {

            // The show time is stored before the popup is built, so a popup that then fails still
            // starts a new interval.
            SettingsManager.getInstance().setLastLauncherDialogTime(System.currentTimeMillis());
            guidePopup = new HomeChoicePopup(homeActivity);

            guidePopup.setListener(new PopupListener() {
                @Override
                public void onPopDismiss() {
                    // On dismiss, workspace and dock return to the configured background color; on
                    // show, both turn black_50.
                    DefaultLayout.setWorkspaceBackground(homeActivity, SettingsManager.getInstance().getBackgroundColor());
                    DefaultLayout.setDockBackground(homeActivity, SettingsManager.getInstance().getBackgroundColor());
                }

                @Override
                public void onPopShow() {
                    DefaultLayout.setWorkspaceBackground(homeActivity, homeActivity.getResources().getColor(R.color.black_50));
                    DefaultLayout.setDockBackground(homeActivity, homeActivity.getResources().getColor(R.color.black_50));

                }
            });
            guidePopup.initView();
            guidePopup.show(homeActivity.getPopupAnchor());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public void showFallbackPopup() {
        if (!canShowPopup()) {
            return;
        }

        try {
            // Same timing and dimming steps as the guide popup.
            SettingsManager.getInstance().setLastLauncherDialogTime(System.currentTimeMillis());
            fallbackPopup = new SetHomePopup(homeActivity);

            fallbackPopup.setListener(new PopupListener() {
                @Override
                public void onPopDismiss() {
                    DefaultLayout.setWorkspaceBackground(homeActivity, SettingsManager.getInstance().getBackgroundColor());
                    DefaultLayout.setDockBackground(homeActivity, SettingsManager.getInstance().getBackgroundColor());
                }

                @Override
                public void onPopShow() {
                    DefaultLayout.setWorkspaceBackground(homeActivity, homeActivity.getResources().getColor(R.color.black_50));
                    DefaultLayout.setDockBackground(homeActivity, homeActivity.getResources().getColor(R.color.black_50));
                }
            });
            fallbackPopup.initView();
            fallbackPopup.show(homeActivity.getPopupAnchor());

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Does not check canShowPopup itself; the caller in checkDefaultLauncher does. It clears the
     * defaultLauncherRequested flag and logs an event before building the dialog. The try button
     * opens the system default-apps settings, and the close icon only dismisses.
     */
    public void showRetryDialog() {
        try {
            Logger.debug("try again to set skull for default launcher");
            SettingsManager.getInstance().setDefaultLauncherRequested(false);

            EventTracker.logEvent("L_DeskTop", "Default_Again_UI",
                    Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.SDK_INT, 0);

            PopupDialog.Builder builder = new PopupDialog.Builder(homeActivity);
            builder.customView(R.layout.dialog_set_launcher_error, false);
            final PopupDialog dialog = builder.show();

            TextView btnTry = (TextView) dialog.findViewById(R.id.btn_try);
            btnTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    EventTracker.logEvent("L_DeskTop", "Default_Again_Click",
                            Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.SDK_INT, 0);
                    AppUtils.openDefaultAppsSettings(homeActivity);
                }
            });

            ImageView btnClose = (ImageView) dialog.findViewById(R.id.iv_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }
}
