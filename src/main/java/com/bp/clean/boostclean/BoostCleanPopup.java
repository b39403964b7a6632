/*
 * Shows the result of a boost clean in a full-screen PopupWindow that the constructor builds once
 * from pop_boostclean_ad. The text is the formatted released size followed by the boost_released
 * string, or optimal_now when the size is not positive. showAt displays the popup centred over the
 * parent view's window only when the context is usable, the popup is not already showing and
 * AdFrequencyLimiter does not limit it. The close button and dismiss hide the popup unless the
 * owning activity is finishing or destroyed.
 */
package com.bp.clean.boostclean;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.BpApplication;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

public class BoostCleanPopup {
    /**
     * When this is an Activity, its finishing or destroyed state blocks both showing and
     * dismissing.
     */
    private Context context;

    private PopupWindow popupWindow;

    private View contentView;

    /**
     * Bytes freed, passed in at construction and read only by initPopup.
     */
    private long releasedSize;
    private FrameLayout adContainer;

    public BoostCleanPopup(Context context, long releasedSize) {
        this.context = context;
        this.releasedSize = releasedSize;
        initPopup();
    }

    public void dismiss() {
        try {
            if (context != null && (context instanceof Activity) && ((((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))) {
                //activity状态不对直接跳过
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

    /**
     * Any Exception or Error while inflating or building is printed and swallowed; popupWindow
     * then stays null, and isShowing returns false.
     */
    public void initPopup() {
        try {
            contentView = LayoutInflater.from(context).inflate(R.layout.pop_boostclean_ad, null, false);
            adContainer = (FrameLayout) contentView.findViewById(R.id.frame_ad_container);
            initAd();

            String releasedText = BpApplication.getContext().getString(R.string.boost_released);
            String optimizeText = BpApplication.getContext().getString(R.string.optimal_now);
            TextView tvBoostCleanResult = (TextView) contentView.findViewById(R.id.tv_boostclean_result);

            // A size of 0 or less shows optimal_now alone. A positive size is formatted by
            // Formatter.formatFileSize, using the context's locale and units, and then followed by
            // boost_released.
            tvBoostCleanResult.setText(releasedSize > 0 ? (Formatter.formatFileSize(context, releasedSize) + releasedText) : optimizeText);

            View btnClose = contentView.findViewById(R.id.pop_boostclean_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable lets outside touches reach the popup; on older platform
            // versions PopupWindow ignores outside touches and the back key without one.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return null != popupWindow && popupWindow.isShowing();
    }

    private void initAd() {

    }

    /**
     * Each check returns without showing, so a popup that is already showing is never shown twice.
     */
    public void showAt(View parentView) {
        try {
            Logger.debug("show clean pop start");
            if (null == context || null == parentView) {
                Logger.debug("show clean pop check params context=" + context + "| parentview=" + parentView);
                return;
            }
            if (context != null && (context instanceof Activity) && ((((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))) {
                //activity状态不对直接跳过
                return;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                Logger.debug("show clean pop is showing");
                return;
            }

            // When the limiter returns true, nothing is shown and nothing is logged.
            if(AdFrequencyLimiter.isLimited()){
                return;
            }

            // MATCH_PARENT width and height, with Gravity.CENTER and zero offsets, make the popup
            // cover the parent's window.
            popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);

            Logger.info("show clean pop end");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
