/*
 * Runs the boost-clean screen. When the activity resumes, a rotation starts on the boost icon, and
 * its first start launches presenter.startBoost on a background thread. The presenter reports back
 * through the BoostCleanCallback methods, which post to the UI thread before they touch views.
 * When a cleaned size arrives, up to ten icon slots are filled with icons from the end of the
 * AppListManager list and flown one by one toward the screen centre, after which the rotation is
 * cleared. When the rotation ends, or when onCleanFinished runs, the result goes to the caller
 * through setResult or to the home screen's handler, chosen by the fromleft extra, and the page
 * closes.
 */
package com.bp.clean.boostclean;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.bp.BpApplication;
import com.bp.display.AppListManager;
import com.bp.clean.boostclean.presenter.BoostCleanPresenter;
import com.bp.clean.boostclean.widget.Wheel;
import com.bp.display.ImmersiveUtils;
import com.bp.display.ThreadHelper;
import com.bp.display.UiUtils;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.LauncherBaseActivity;
import com.bp.launcher.model.App;
import com.bp.util.AppUtils;
import com.bp.util.Logger;

import java.util.ArrayList;

import live.wallpaper.t910000536.R;

public class BoostCleanActivity extends LauncherBaseActivity implements BoostCleanCallback {

    /**
     * Created in onCreate with this activity as its callback; uiHandler calls its startBoost from
     * a worker thread.
     */
    private BoostCleanPresenter presenter;
    private ImageView boostIcon;
    private Wheel cleanWheel;
    private Animation rotateAnim;
    /**
     * Last size passed to onCleanedSizeChanged and the value reported when the rotation ends; it
     * stays 0 if no size arrived before then.
     */
    private long cleanedSize;
    /**
     * True until the rotation first starts; it keeps a later onResume from rebuilding the rotation
     * and starting the boost again.
     */
    private boolean animationPending = true;
    /**
     * Handles only what == 1, which is sent once from the rotation's onAnimationStart, and moves
     * presenter.startBoost onto a background thread through ThreadHelper.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                ThreadHelper.runInBackground(new Runnable() {

                    @Override
                    public void run() {
                        presenter.startBoost(BoostCleanActivity.this, true);
                    }
                });
            }

        }
    };
    /**
     * Set from the fromleft extra. When true, results go back to the caller with setResult;
     * otherwise they go to the home activity's main handler.
     */
    private boolean fromLeft = false;
    /**
     * Ten icon slots, iv_clean1 to iv_clean10 in that order; slot i starts its flight i * 120 ms
     * after slot 0.
     */
    private ArrayList<ImageView> cleanIcons;

    private void initViews() {
        boostIcon = (ImageView) findViewById(R.id.iv_boost2);
        cleanWheel = (Wheel) findViewById(R.id.clean_wheel);
        cleanIcons = new ArrayList<>();
        ImageView icon1 = (ImageView) findViewById(R.id.iv_clean1);
        ImageView icon2 = (ImageView) findViewById(R.id.iv_clean2);
        ImageView icon3 = (ImageView) findViewById(R.id.iv_clean3);
        ImageView icon4 = (ImageView) findViewById(R.id.iv_clean4);
        ImageView icon5 = (ImageView) findViewById(R.id.iv_clean5);
        ImageView icon6 = (ImageView) findViewById(R.id.iv_clean6);
        ImageView icon7 = (ImageView) findViewById(R.id.iv_clean7);
        ImageView icon8 = (ImageView) findViewById(R.id.iv_clean8);
        ImageView icon9 = (ImageView) findViewById(R.id.iv_clean9);
        ImageView icon10 = (ImageView) findViewById(R.id.iv_clean10);
        cleanIcons.add(icon1);
        cleanIcons.add(icon2);
        cleanIcons.add(icon3);
        cleanIcons.add(icon4);
        cleanIcons.add(icon5);
        cleanIcons.add(icon6);
        cleanIcons.add(icon7);
        cleanIcons.add(icon8);
        cleanIcons.add(icon9);
        cleanIcons.add(icon10);
    }

    /**
     * Waits offset ms on handler, then shows the icon. Over 450 ms it shrinks the icon to 30%
     * scale and opacity while moving it by the given translation, and hides it at the end. For the
     * last icon it also clears the boost rotation 1000 ms after that icon's animation starts.
     */
    private void animateIconOut(final ImageView icon, int offset, final float translationX, final float translationY, final boolean isLast) {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                icon.setVisibility(View.VISIBLE);
                if (isLast) {
                    ViewCompat.animate(icon).scaleX(0.3f).scaleY(0.3f).alpha(0.3f).translationX(translationX)
                            .translationY(translationY).setDuration(450).setListener(new ViewPropertyAnimatorListener() {

                        @Override
                        public void onAnimationStart(View view) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    boostIcon.clearAnimation();

                                }
                            }, 1000);

                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            icon.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            // do nothing
                        }
                    }).start();
                } else {
                    ViewCompat.animate(icon).scaleX(0.3f).scaleY(0.3f).alpha(0.3f).translationX(translationX)
                            .translationY(translationY).setDuration(450).setListener(new ViewPropertyAnimatorListener() {

                        @Override
                        public void onAnimationStart(View view) {
                            // do nothing
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            icon.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            // do nothing
                        }
                    }).start();
                }
            }
        }, offset);
    }

    /**
     * With fromleft set, waits 1000 ms, returns cleansize 0 to the caller and closes. Otherwise it
     * sends MSG_BOOST_RESULT to the home activity, only if both the activity and its handler
     * exist, and closes at once. The best flag is not read.
     */
    @Override
    public void onCleanFinished(boolean best) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                if (fromLeft) {
                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent data = new Intent();
                            data.putExtra("cleansize", 0l);
                            setResult(RESULT_OK, data);
                            finishPage();
                        }
                    }, 1000);

                } else {
                    Message msg = Message.obtain();
                    msg.what = HomeActivity.MSG_BOOST_RESULT;
                    // -1 is boxed as a Long, the same type the rotation's end sends for a real
                    // size, so the home handler receives -1 when the boost ends through this path.
                    msg.obj = -1l;
                    if (AppUtils.isNotNull(BpApplication.getHomeActivity()) && AppUtils.isNotNull(BpApplication.getHomeActivity().getMainHandler())) {
                        BpApplication.getHomeActivity().getMainHandler().sendMessage(msg);
                    }
                    finishPage();
                }

            }
        });
    }

    @Override
    public void onScanStateChanged(boolean isScanning) {

    }

    /**
     * Stores the size first, so the rotation's end reports it even if the icon flights below are
     * still pending.
     */
    @Override
    public void onCleanedSizeChanged(final long size) {
        cleanedSize = size;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int count = cleanIcons.size();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The app position is size - i - 1, so with 20 apps i = 0..9 maps to
                        // positions 19..10. Each icon starts 120 ms after the previous one, up to
                        // 9 * 120 = 1080 ms.
                        for (int i = 0; i < count; i++) {

                            // A failure on one slot is logged, and the loop goes on to the next
                            // slot.
                            try {
                                // With 3 apps, i = 0..2 map to positions 2..0, and i = 3..9 give
                                // -1..-7, which the check below skips, so those slots get no
                                // animation.
                                int position = AppListManager.getInstance(BoostCleanActivity.this).getApps().size() - i - 1;
                                if (position > -1 && position < AppListManager.getInstance(BoostCleanActivity.this).getApps().size()) {
                                    App app = AppListManager.getInstance(BoostCleanActivity.this).getApps().get(position);
                                    // Apps with no package name or no icon leave their slot
                                    // without an animation, and no other slot takes their place.
                                    if (app != null && !TextUtils.isEmpty(app.getPackageName())) {
                                        Logger.info("boost clean animate add :" + app.getPackageName());
                                        Drawable icon = AppListManager.getInstance(BoostCleanActivity.this).getApps().get(position).getIcon();
                                        if (icon != null) {
                                            cleanIcons.get(i).setImageDrawable(icon);
                                            // Only the icon at count - 1 is flagged as last.
                                            if (i == count - 1) {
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
                        // Stops the rotation even when fewer apps than slots, or no icon, came last.
                        handler.postDelayed(new Runnable() {
                            // With 10 slots this runs 10 * 120 + 1000 = 2200 ms after the loop,
                            // and the loop itself runs 400 ms after the size arrived.
                            @Override
                            public void run() {
                                boostIcon.clearAnimation();
                            }
                        }, count * 120 + 1000);
                    }
                }, 400);


            }
        });
    }

    /**
     * Computes the translation that moves the icon's centre onto the screen centre, then passes it
     * to animateIconOut. For x this is -x - width/2 + screenWidth/2: an icon at x = 100 that is 80
     * wide, on a 1080-wide screen, moves 400, so its centre goes from 140 to 540.
     */
    public void startIconAnimation(ImageView icon, int offset, final boolean isLast) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Width and height halves use integer division, so an icon 81 wide counts as 40.
        float targetTranslationX = -icon.getX() - icon.getMeasuredWidth() / 2;
        float targetTranslationY;
        // With a navigation bar, its height is added to the screen height before halving: 1920 +
        // 120 = 2040, so the target centre line is 1020 rather than 960.
        if (UiUtils.hasNavigationBar(wm)) {
            targetTranslationY = -icon.getY() - icon.getMeasuredHeight() / 2 + (screenHeight + UiUtils.getNavigationBarHeight(this)) / 2;
        } else {
            targetTranslationY = -icon.getY() - icon.getMeasuredHeight() / 2 + screenHeight / 2;
        }

        animateIconOut(icon, offset, targetTranslationX + screenWidth / 2, targetTranslationY, isLast);
    }

    @Override
    public void onContentReceived(final String content) {
        Logger.info("Boost clean content" + content);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_boost_clean);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("fromleft")) {
            fromLeft = extras.getBoolean("fromleft");
        }
        presenter = new BoostCleanPresenter(this);
        // Views must be bound here, because onResume uses boostIcon and cleanWheel and the size
        // callback uses the icon slots.
        initViews();

        ImmersiveUtils.setImmersive(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (animationPending) {
            rotateAnim = AnimationUtils.loadAnimation(this, R.anim.clean_rotation);
            rotateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Message 1 starts the boost only once, because the flag is cleared on that
                    // first start and later starts skip the send.
                    if (animationPending) {
                        uiHandler.sendEmptyMessage(1);
                        animationPending = false;
                    }
                    // The wheel becomes visible 300 ms after the rotation starts.
                    cleanWheel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cleanWheel.setVisibility(View.VISIBLE);
                        }
                    }, 300);


                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                    // do nothing
                }

                // cleanedSize is still 0 here if no size was reported before the rotation ended.
                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.info("Boost clean anim end");
                    if (fromLeft) {
                        Intent data = new Intent();
                        data.putExtra("cleansize", cleanedSize);
                        setResult(RESULT_OK, data);
                    } else {
                        // Report the cleaned size to the home screen
                        Message msg = Message.obtain();
                        msg.what = HomeActivity.MSG_BOOST_RESULT;
                        msg.obj = cleanedSize;
                        if (AppUtils.isNotNull(BpApplication.getHomeActivity()) && AppUtils.isNotNull(BpApplication.getHomeActivity().getMainHandler())) {
                            BpApplication.getHomeActivity().getMainHandler().sendMessage(msg);
                        }
                    }

                    finishPage();
                }
            });
            // The rotation keeps running on boostIcon until one of the clearAnimation calls
            // scheduled by the icon flights stops it.
            boostIcon.setAnimation(rotateAnim);
            rotateAnim.start();
        }
    }

}
