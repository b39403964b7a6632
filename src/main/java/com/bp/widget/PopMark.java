/*
 * Runs a rating popup. showPopWindow checks its inputs, shows the full-screen window, notifies the
 * PopupListener and starts the first star animation. The end of each star's animation starts the
 * next, through all five. The package passed to showPopWindow is kept in a field for the submit
 * button. Closing through the close button, through submit or by an outside touch goes through the
 * window's dismiss listener, which reports onPopDismiss.
 */
package com.bp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.listener.PopupListener;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

/**
 * Full-screen rating popup. On each show, five stars light up one after another while the face
 * image follows. Submit passes the package given to showPopWindow to AppUtils.openPlayStore.
 */
public class PopMark {
    private Context   context;
    private PopupWindow popupWindow;
    private View contentView;
    private ImageView iv_close;
    private ImageView iv_face;
    private ImageView iv_star1;
    private ImageView iv_star2;
    private ImageView iv_star3;
    private ImageView iv_star4;
    private ImageView iv_star5;
    private LinearLayout llStar;
    private TextView    btnSbumit;
    private PopupListener listener;
    /**
     * Five separate instances of the same animation resource, because each carries its own
     * listener that lights the next star; one shared instance could hold only one listener.
     */
    private Animation     starAnim1;
    private Animation     starAnim2;
    private Animation     starAnim3;
    private Animation     starAnim4;
    private Animation     starAnim5;
    /**
     * Set only by a showPopWindow call that passes every check. Submit reads it, and the popup
     * cannot be visible before it is set.
     */
    private  String packageName;

    public PopMark(Context context)
    {
        this.context = context;
        initPopupWindow();
    }
    /**
     * Returns without dismissing once the hosting Activity is finishing or destroyed; otherwise
     * the dismiss listener sends onPopDismiss.
     */
    public void dimiss()
    {
        try {
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing() ||
                    ((Activity) context).isDestroyed()) {
                    return ;
                }
            }
            if(popupWindow != null)
            {
                popupWindow.dismiss();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the constructor. Any Exception or Error is only printed, leaving popupWindow null,
     * which showPopWindow checks.
     */
    public void initPopupWindow() {
        try {
            contentView = LayoutInflater.from(context).inflate(R.layout.w_pop_mark,null,false);
            iv_face = contentView.findViewById(R.id.iv_face);

            btnSbumit = contentView.findViewById(R.id.tv_submit);
            btnSbumit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store page opens first, the event is logged next, and the popup closes
                    // last. If the Activity is already finishing, dimiss leaves the window as it
                    // is.
                    AppUtils.openPlayStore(context,packageName);
                    EventTracker.logEvent("LWP_MainPage", "Mark_Click", null, 0);
                    dimiss();
                }
            });

            llStar = contentView.findViewById(R.id.ll_star);
            iv_star1 = contentView.findViewById(R.id.star1);
            iv_star2 = contentView.findViewById(R.id.star2);
            iv_star3 = contentView.findViewById(R.id.star3);
            iv_star4 = contentView.findViewById(R.id.star4);
            // Star 1's image is never changed in this class; only its animation is started, from
            // showPopWindow.
            iv_star5 = contentView.findViewById(R.id.star5);

            starAnim1 = AnimationUtils.loadAnimation(context, R.anim.star_anim);
            starAnim2 = AnimationUtils.loadAnimation(context, R.anim.star_anim);
            starAnim3 = AnimationUtils.loadAnimation(context, R.anim.star_anim);
            starAnim4 = AnimationUtils.loadAnimation(context, R.anim.star_anim);
            starAnim5 = AnimationUtils.loadAnimation(context, R.anim.star_anim);
            starAnim1.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Chain step: when star 1 finishes, the face moves to the two-star image, and
                    // star 2 turns yellow and animates. Each later listener repeats this one star
                    // further.
                    iv_face.setImageResource(R.drawable.twostar);
                    iv_star2.setImageResource(R.drawable.star_yellow);
                    iv_star2.startAnimation(starAnim2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            starAnim2.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_face.setImageResource(R.drawable.threestar);
                    iv_star3.setImageResource(R.drawable.star_yellow);
                    iv_star3.startAnimation(starAnim3);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            starAnim3.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_face.setImageResource(R.drawable.fourstar);
                    iv_star4.setImageResource(R.drawable.star_yellow);
                    iv_star4.startAnimation(starAnim4);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            starAnim4.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Last step of the chain: the face reaches the five-star image and star 5
                    // starts. starAnim5's listener does nothing, so the sequence stops there.
                    iv_face.setImageResource(R.drawable.fivestar);
                    iv_star5.setImageResource(R.drawable.star_yellow);
                    iv_star5.startAnimation(starAnim5);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            starAnim5.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            iv_close = contentView.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button dismisses the window directly, without the Activity check
                    // in dimiss; the dismiss listener still reports onPopDismiss.
                    if(popupWindow != null)
                    popupWindow.dismiss();
                }
            });
            // Full screen in both directions and centred when shown, so the window covers the
            // whole screen.
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(listener != null)
                    {
                        listener.onPopDismiss();
                    }
                }
            });
            // A non-null background lets outside touches close the window on older platform
            // versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            //set clickable outside
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    /**
     * The listener can be set at any time after construction; it is read when the popup shows and
     * when it closes.
     */
    public void setListener(PopupListener listener)
    {
        this.listener = listener;
    }
    /**
     * Requires a non-null context, anchor, packageName and window, a popup not already showing,
     * and a live Activity. Any failing check returns without showing.
     */
    public void showPopWindow(View parentView,String packageName) {
        try {
            Logger.debug("show loading pop start");
            // A null packageName keeps the popup hidden, since submit would have nothing to pass
            // to openPlayStore.
            if (context == null || parentView == null
                    || packageName == null || popupWindow == null) {
                Logger.debug("show loading pop check params context=" + context
                        + "| parentview=" + parentView + "| packageName=" + packageName);
                return;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                Logger.debug("show loading pop is showing");
                return;
            }
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing() ||
                        ((Activity) context).isDestroyed()) {
                    return ;
                }
            }
            popupWindow.showAtLocation(parentView, Gravity.CENTER,0,0);
            // The listener hears onPopShow after the window is up, and the star chain starts last,
            // so each show replays the animation from star 1.
            if(listener != null)
            {
                listener.onPopShow();
            }
            this.packageName = packageName;
            iv_star1.startAnimation(starAnim1);
            Logger.info("show loading pop end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
