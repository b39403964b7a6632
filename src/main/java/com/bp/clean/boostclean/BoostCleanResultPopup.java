/*
 * Shows a full-screen popup with the result of a boost clean and a button that opens the system's
 * default-apps settings. The constructor stores the byte count and builds the view at once, so the
 * text is fixed from then on. showPopup displays the popup and queues a dismissal 15 seconds
 * later. The close button, the settings button and that timer all call dismissPopup, which does
 * nothing while the owning activity is finishing or destroyed.
 */
package com.bp.clean.boostclean;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.BpApplication;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

public class BoostCleanResultPopup {
    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    /**
     * Values above zero are shown as a formatted size; zero or below, including -1, shows the
     * optimal-now text instead.
     */
    private long cleanedBytes;

    public BoostCleanResultPopup(Context context, long cleanedBytes) {
        this.context = context;
        this.cleanedBytes = cleanedBytes;
        createPopup();
    }

    public void dismissPopup() {
        try {
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())
                    return;
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void createPopup() {
        try {
            contentView = LayoutInflater.from(context).inflate(R.layout.pop_boostclean_set,
                    null, false);
            TextView tvBoostCleanResult = contentView.findViewById(R.id.tv_boostclean_result);
            String setDefaultText = context.getString(R.string.app_boostclean_set_skull_launcher);
            // The template's format argument is filled with the app_name string from the
            // org.cocos2dx.lib resources, not from this package's R.
            setDefaultText = String.format(setDefaultText, context.getString(org.cocos2dx.lib.R.string.app_name));
            TextView tvSetContent = contentView.findViewById(R.id.tv_set_content);
            tvSetContent.setText(setDefaultText);
            // formatFileSize renders the bytes with a unit in the device locale, and the released
            // suffix is added after it. The suffix and the fallback text come from the application
            // context, not from the popup's context.
            tvBoostCleanResult.setText(cleanedBytes > 0 ? Formatter.formatFileSize(context, cleanedBytes)
                    + BpApplication.getContext().getString(R.string.boost_released) :
                    BpApplication.getContext().getString(R.string.optimal_now));

            contentView.findViewById(R.id.pop_boostclean_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup();
                }
            });
            contentView.findViewById(R.id.tv_boostclean_set).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before logging and opening settings. The event carries
                    // manufacturer, model and SDK level, and the settings screen opens only when a
                    // home activity exists.
                    dismissPopup();

                    EventTracker.logEvent("L_DeskTop", "Boost_Default_Click", Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.SDK_INT, 0);//homeactivity里面为空处理
                    if (BpApplication.getHomeActivity() != null)
                        AppUtils.openDefaultAppsSettings(BpApplication.getHomeActivity());
                }
            });

            // Same full-screen, outside-touchable setup as the boost popup. If inflation or a view
            // lookup throws, popupWindow stays null.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Uses the same guards as the boost popup. The 15 s dismissal is posted on the anchor view
     * before showAtLocation runs, so it stays queued even if showing then throws.
     */
    public void showPopup(View view) {
        try {
            Logger.debug("show clean pop start");
            if (context == null || view == null) {
                Logger.debug("show clean pop check params context=" + context + "| parentview=" + view);
                return;
            }

            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())
                    return;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                Logger.debug("show clean pop is showing");
                return;
            }

            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())
                    return;
            }

            if (AdFrequencyLimiter.isLimited()) {
                return;
            }

            // close the result automatically after 15 seconds
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissPopup();
                }
            }, 15 * 1000);

            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            Logger.info("show clean pop end");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
