/*
 * Shows a full-screen popup in which a boost icon spins while a presenter cleans memory in the
 * background, then reports the cleaned amount to the home activity and dismisses itself. showPopup
 * starts the rotation, and the rotation's start listener posts message 1 so the presenter's
 * startBoost runs off the UI thread. The presenter answers through the BoostCleanCallback methods.
 * onCleanedSizeChanged flies up to ten app icons toward the screen centre, and it and
 * onCleanFinished both queue stops that clear the rotation once the spin has lasted about five
 * seconds. The handler, startTime and isAnimating are shared by all these paths, and
 * resetAnimation re-initialises them on every show.
 */
package com.bp.clean.boostclean;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.bp.BpApplication;
import com.bp.clean.boostclean.presenter.BoostCleanPresenter;
import com.bp.clean.boostclean.widget.Wheel;
import com.bp.core.config.AppConfig;
import com.bp.display.ThreadHelper;
import com.bp.display.UiUtils;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.model.App;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.AppUtils;
import com.bp.util.Logger;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

import live.wallpaper.t910000536.R;

/**
 * The instance is its own presenter callback. It must be built on a thread with a Looper, because
 * the no-argument Handler in the handler field binds to the creating thread's Looper and throws
 * without one.
 */
public class BoostCleanPopup2 implements BoostCleanCallback {
    private Context context;
    private Animation rotationAnim;
    private Wheel cleanWheel;
    private ArrayList<ImageView> cleanIcons;
    private PopupWindow popupWindow;
    private FrameLayout adContainer;
    private BoostCleanPresenter presenter;
    private View contentView;
    private UnifiedNativeAd nativeAd;
    private ImageView boostIcon;
    /**
     * Latest byte count from onCleanedSizeChanged, which onCleanFinished overwrites with -1;
     * whichever callback ran last decides the value sent with MSG_BOOST_RESULT when the rotation
     * ends.
     */
    private long cleanedMem;
    /**
     * True from showPopup's start of the rotation until releaseResources. While it is false,
     * onCleanFinished with useDelay never schedules the stop message.
     */
    private boolean isAnimating;
    /**
     * When true, onCleanFinished stops the spin 2 s later however long it has already run, instead
     * of waiting for the five-second mark.
     */
    private boolean skipDelay;
    // 0: stop the rotation, 1: start cleaning in the background
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Several stops can be queued, from the icons, onCleanedSizeChanged and
                    // onCleanFinished. The earliest one ends the spin and hands control to the end
                    // listener set up in initViews; later ones find no animation left to clear.
                    boostIcon.clearAnimation();
                    break;

                case 1:
                    // startBoost runs through ThreadHelper in the background, so the rotation
                    // keeps animating on the UI thread while cleaning goes on.
                    ThreadHelper.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            presenter.startBoost(context, true);
                        }
                    });
                    break;
            }

        }
    };
    /**
     * When the rotation was last started (set in resetAnimation), so the spin lasts about 5 s.
     */
    private long startTime = 0;
    /**
     * Chooses between stops timed from startTime, so the spin lasts about five seconds, and stops
     * with fixed delays; onCleanFinished and the last icon's start listener both read it.
     */
    private boolean useDelay = true;

    /**
     * The presenter is built before createPopup, so its callback target already exists. If
     * inflation throws, popupWindow stays null and showPopup returns early.
     */
    public BoostCleanPopup2(Context context) {
        this.context = context;
        this.presenter = new BoostCleanPresenter(this);
        createPopup();
    }

    /**
     * Binds the spinning icon, the wheel, the ad container and the ten fly-in slots, then attaches
     * the rotation whose listener drives the whole clean: its start triggers the boost, and its
     * end reports the result and releases the popup.
     */
    private void initViews(View rootView) {
        adContainer = rootView.findViewById(R.id.ad_native_container);
        boostIcon = rootView.findViewById(R.id.iv_boost2);
        cleanWheel = rootView.findViewById(R.id.clean_wheel);
        cleanIcons = new ArrayList<>();
        ImageView iv1 = rootView.findViewById(R.id.iv_clean1);
        ImageView iv2 = rootView.findViewById(R.id.iv_clean2);
        ImageView iv3 = rootView.findViewById(R.id.iv_clean3);
        ImageView iv4 = rootView.findViewById(R.id.iv_clean4);
        ImageView iv5 = rootView.findViewById(R.id.iv_clean5);
        ImageView iv6 = rootView.findViewById(R.id.iv_clean6);
        ImageView iv7 = rootView.findViewById(R.id.iv_clean7);
        ImageView iv8 = rootView.findViewById(R.id.iv_clean8);
        ImageView iv9 = rootView.findViewById(R.id.iv_clean9);
        ImageView iv10 = rootView.findViewById(R.id.iv_clean10);

        // Order matters: slot i gets the app at position size-i-1 and starts i*120 ms later, and
        // slot 9 is the one that queues the rotation stop.
        cleanIcons.add(iv1);
        cleanIcons.add(iv2);
        cleanIcons.add(iv3);
        cleanIcons.add(iv4);
        cleanIcons.add(iv5);
        cleanIcons.add(iv6);
        cleanIcons.add(iv7);
        cleanIcons.add(iv8);
        cleanIcons.add(iv9);
        cleanIcons.add(iv10);

        rotationAnim = AnimationUtils.loadAnimation(context, R.anim.clean_rotation);
        rotationAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                handler.sendEmptyMessage(1);
                // The wheel appears 300 ms after the spin starts; posting through the view keeps
                // the visibility change on the UI thread.
                cleanWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cleanWheel.setVisibility(View.VISIBLE);
                    }
                }, 300);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.info("Boost clean anim end");
                // If either the home activity or its main handler is null, no result is sent, but
                // releaseResources still runs below.
                if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
                    if (AppUtils.isNotNull(BpApplication.getHomeActivity().getMainHandler())) {
                        // tell the desktop how much memory was cleaned
                        Message msg = Message.obtain();
                        // The desktop handler takes MSG_BOOST_RESULT with msg.obj as a boxed Long of the cleaned
                        // bytes, or -1 once the clean has finished.
                        msg.what = HomeActivity.MSG_BOOST_RESULT;
                        msg.obj = cleanedMem;
                        BpApplication.getHomeActivity().getMainHandler().sendMessage(msg);
                    }
                }

                releaseResources();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // setAnimation only attaches the animation; the cancel and start calls in showPopup are
        // what begin each spin.
        boostIcon.setAnimation(rotationAnim);
    }


    /**
     * After delay ms, shows the icon and animates it for 450 ms to 30% scale and alpha while
     * moving it by the given offsets, then hides it with GONE. Only the last slot's start listener
     * queues a rotation stop.
     */
    private void animateIconOut(ImageView iv, int delay, float translateX, float translateY, boolean isLast) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv.setVisibility(View.VISIBLE);
                if (isLast) {
                    ViewCompat.animate(iv)
                            .scaleX(0.3f).scaleY(0.3f).alpha(0.3f)
                            .translationX(translateX)
                            .translationY(translateY)
                            .setDuration(450).setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            long delayTime;
                            // With useDelay the stop lands near the five-second mark: a gap of
                            // 2500 ms gives 5000-2500 = 2500 ms, and a gap of 4000 ms or more
                            // gives a flat 1000 ms. Either way the spin lasts at least one more
                            // second after the last icon starts moving.
                            if (useDelay) {
                                long gap = System.currentTimeMillis() - startTime;

                                if (gap >= 4 * 1000) {
                                    delayTime = 1 * 1000;
                                } else {
                                    delayTime = 5 * 1000 - gap;
                                }
                            } else {
                                delayTime = 0;
                            }
                            // This stop is posted as a Runnable on the same handler, so
                            // resetAnimation also discards it if the popup is shown again first.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    boostIcon.clearAnimation();
                                }
                            }, delayTime);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            iv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                        }
                    }).start();
                } else {
                    ViewCompat.animate(iv)
                            .scaleX(0.3f).scaleY(0.3f).alpha(0.3f)
                            .translationX(translateX)
                            .translationY(translateY)
                            .setDuration(450).setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            iv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                        }
                    }).start();
                }
            }
        }, delay);
    }

    @Override
    public void onCleanFinished(boolean best) {
        Logger.info("boost clean isBest = " + best);
        cleanedMem = -1;
        if (useDelay) {
            if (isAnimating) {
                long animDuration = System.currentTimeMillis() - startTime;
                if (skipDelay || animDuration >= 3 * 1000) {
                    handler.sendEmptyMessageDelayed(0, 2 * 1000);
                } else {
                    handler.sendEmptyMessageDelayed(0, 5 * 1000 - animDuration);
                }
            }
        } else {
            handler.sendEmptyMessageDelayed(0, 2 * 1000);
        }
    }

    @Override
    public void onCleanedSizeChanged(final long cleanMem) {
        Logger.info("boost clean cleanMem = " + cleanMem);
        cleanedMem = cleanMem;
        if (BpApplication.getHomeActivity() != null) {
            BpApplication.getHomeActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final int count = cleanIcons.size();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Icons 0..count-1 take app icons from the end of the app list:
                            // position = size - i - 1, so i = 0 gives the last app. The bounds check
                            // covers short lists.
                            for (int i = 0; i < count; i++) {
                                try {
                                    // getAllApps is called again for each use. An exception in one
                                    // slot is logged, and the loop moves on to the next slot.
                                    final int position = AppConfig.getAppManager().getAllApps().size() - i - 1;
                                    if (position > -1 && position < AppConfig.getAppManager().getAllApps().size()) {
                                        App app = AppConfig.getAppManager().getAllApps().get(position);
                                        if (app != null && !TextUtils.isEmpty(app.getPackageName())) {

                                            Logger.info("boost clean animate add :" + app.getPackageName());
                                            Drawable icon = AppConfig.getAppManager().getAllApps().get(position).getIcon();
                                            if (icon != null) {
                                                cleanIcons.get(i).setImageDrawable(icon);
                                                // Only the last slot starts the rotation stop; the
                                                // stop sent after the loop covers a missing one.
                                                if (i == (count - 1)) {
                                                    // The delay i*120 staggers the slots: slot 0 starts
                                                    // at once and slot 9 after 1080 ms, counted from the
                                                    // end of the 400 ms wait.
                                                    startIconAnimation(cleanIcons.get(i), i * 120, true);
                                                } else {
                                                    startIconAnimation(cleanIcons.get(i), i * 120, false);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                            }
                            // Takes the later of the five-second mark and the end of the stagger.
                            // With 10 slots the stagger term is 10*120+1000 = 2200 ms; 1000 ms
                            // after startTime the first term is 4000 ms, so the stop comes 4000 ms
                            // later.
                            handler.sendEmptyMessageDelayed(0, Math.max(5 * 1000 - (System.currentTimeMillis() - startTime), count * 120 + 1000));
                        }
                    }, 400);
                }
            });

        }
    }


    @Override
    public void onScanStateChanged(boolean isScanning) {
    }

    @Override
    public void onContentReceived(String content) {

    }

    /**
     * Clears isAnimating before anything else, so it is false even if a later step returns early
     * or throws. A held native ad is hidden and destroyed. The popup is dismissed only while the
     * activity is neither finishing nor destroyed.
     */
    public void releaseResources() {
        try {
            isAnimating = false;
            if (nativeAd != null) {
                adContainer.setVisibility(View.GONE);
                nativeAd.destroy();
            }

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

    /**
     * Unlike releaseResources, this only dismisses: isAnimating, the ad and queued handler
     * messages are left as they are.
     */
    public void closePopup() {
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

    /**
     * Inflates without a parent and wraps the view in a full-screen PopupWindow. The background
     * drawable is what lets outside touches reach the window on older platform versions. Errors
     * are caught as well as exceptions, so a failed inflation leaves popupWindow null.
     */
    public void createPopup() {
        try {
            contentView = LayoutInflater.from(context).inflate(R.layout.activity_boost_clean,
                    null, false);
            initViews(contentView);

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


    /**
     * Drops every queued message and Runnable from an earlier show, so a stale stop cannot cut the
     * new spin short, then restarts the clock that all the stop delays measure from.
     */
    private void resetAnimation() {
        handler.removeCallbacksAndMessages(null);
        startTime = System.currentTimeMillis();
        isAnimating = true;
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Moves the icon's centre to the screen centre. On a 1080 px wide screen, an icon at x = 100
     * that is 120 px wide gets -100 - 60 + 540 = 380 px. The halvings are integer divisions, so
     * odd sizes round down. With a navigation bar, its height is added to the screen height before
     * halving.
     */
    public void startIconAnimation(ImageView iv, int delay, boolean isLast) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        float translateX = -iv.getX() - iv.getMeasuredWidth() / 2 + screenWidth / 2;
        if (UiUtils.hasNavigationBar(wm)) {
            float translateY = -iv.getY() - iv.getMeasuredHeight() / 2 + (UiUtils.getNavigationBarHeight(context) + screenHeight) / 2;
            animateIconOut(iv, delay, translateX, translateY, isLast);
        } else {
            float translateY = -iv.getY() - iv.getMeasuredHeight() / 2 + screenHeight / 2;
            animateIconOut(iv, delay, translateX, translateY, isLast);
        }
    }


    /**
     * Returns without showing if an argument or the popup is missing, the activity is finishing or
     * destroyed, the popup is already visible, or AdFrequencyLimiter is limited. Otherwise it
     * shows the popup centred, resets the timing and restarts the rotation, whose start begins the
     * boost.
     */
    public void showPopup(View view) {
        try {
            Logger.debug("show clean pop start");
            if (context == null || view == null || popupWindow == null) {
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

            // When the limiter applies (the app is not in front), nothing is shown.
            if (AdFrequencyLimiter.isLimited()) {
                return;
            }

            if (popupWindow != null)
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

            resetAnimation();
            // cancel resets any run left over from an earlier show before start schedules the new
            // one.
            rotationAnim.cancel();
            rotationAnim.start();
            Logger.info("show clean pop end");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
