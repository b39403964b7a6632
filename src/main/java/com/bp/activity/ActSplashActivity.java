/*
 * Runs the launch screen: a countdown, optionally over a looping Lottie animation, ends in an
 * interstitial ad or a jump to the next activity. onCreate reads the push type and the
 * first-install flag before anything else, because startSplashAnimation and loadInterstitialAd
 * both branch on firstLaunch and the chosen-wallpaper setting; it then copies default icons,
 * subscribes to a push topic, logs open events and initializes Mobile Ads. The countdownTask
 * Runnable, countdownSeconds and the inherited handler are shared by the countdown, the skip
 * button, showAdOrEnter and the lifecycle callbacks, which pause and resume the countdown.
 * goToNextScreen is reached either straight from showAdOrEnter or from SplashAdListener once a
 * shown ad closes.
 */
package com.bp.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.bp.BpApplication;
import com.bp.ads.AdLoader;
import com.bp.global.base.app.AppContextHolder;
import com.bp.launcher.activity.LauncherBaseActivity;
import com.bp.core.config.AppConfig;
import com.bp.display.AppListManager;
import com.bp.display.IconStorage;
import com.bp.display.SettingsManager;
import com.bp.launcher.activity.HomeActivity;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.AppUtils;
import com.bp.util.CachePreferences;
import com.bp.util.EventTracker;
import com.bp.util.Logger;
import com.bp.util.ZipUtils;
import com.bp.util.ConnectivityUtils;
import com.bp.util.push.PushNotificationHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import live.wallpaper.t910000536.R;

public class ActSplashActivity extends LauncherBaseActivity {

    private static final String TAG = "ActSplashActivity";
    /**
     * Set from AppConfig in onCreate; together with hasChosenWallpaper it picks the path: if
     * either is true the countdown, animation and ad run, otherwise the logo shows and the screen
     * moves on at once.
     */
    private boolean firstLaunch;
    /**
     * True at the end of onCreate and false from onPause on, so the first onResume after creation
     * posts nothing, while every onResume after a pause restarts the countdown that onPause
     * removed.
     */
    private boolean resumed;
    private int pushType;
    private LottieAnimationView animationView;
    private Runnable countdownTask;
    /**
     * Drops by one per tick from 15; the skip event reports 15 minus this value as the ticks
     * already run.
     */
    private int countdownSeconds = 15;
    private Button skipButton;
    /**
     * Replaced in onCreate by the stored preference before the ad is loaded.
     */
    private boolean adEnabled = true;
    private InterstitialAd interstitialAd;

    // whether the splash ad may be shown
    private boolean isAdShowEnabled() {
        // A missing key counts as enabled.
        return CachePreferences.getBoolean(this, "sp_key_ad_show", true);
    }


    // read the push notification type of app
     private void readPushType() {
        pushType = PushNotificationHelper.getPushType(getIntent());
     }

    // determine whether to show ad or navigate to next page
    private void showAdOrEnter() {
        // Removes any pending tick so the countdown cannot call this method a second time after a
        // skip.
        try {
            handler.removeCallbacks(countdownTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ad is shown only when enabled and loaded, isVip returns false and the frequency
        // limiter allows it; in that case navigation waits for SplashAdListener.onAdClosed instead
        // of happening here.
        if (adEnabled && interstitialAd != null && interstitialAd.isLoaded()) {
            if (!ConnectivityUtils.isVip()) {
                if (AdFrequencyLimiter.isLimited()) {
                    goToNextScreen();
                    return;
                }
                interstitialAd.show();
                return;
            }
        }
        goToNextScreen();
    }

    // initialize app icon
    private void initIcons() {
        // The app list reload is requested only while the app manager is not marked loaded; the
        // icon copy is called each time and returns early on its own.
        if (!AppConfig.getAppManager().loaded) {
            AppListManager.getInstance(this).requestReload(101);
        }
        copyDefaultIcon(this);
    }

    private void startSplashAnimation() {
        // Same condition as loadInterstitialAd, so the countdown path and the ad load go together.
        if (firstLaunch || SettingsManager.getInstance().hasChosenWallpaper()) {
            if (null == countdownTask) {
                // Created once and kept in the field, because removeCallbacks in onPause,
                // onDestroy and showAdOrEnter cancels only posts of this same instance.
                countdownTask = new Runnable() {
                    @Override
                    public void run() {
                        // Trace from 15: ticks run one second apart at 15, 14 and so on; from the
                        // tick at 10 the skip button is enabled and its label carries the count,
                        // and the tick at 1 ends the countdown, about 15 seconds after the first
                        // post.
                        if (countdownSeconds <= 10) {
                            Logger.debug("splash countdown time can skip");
                            skipButton.setEnabled(true);
                            skipButton.setText(getString(R.string.splash_skip) + "(" + countdownSeconds + ")");
                        }

                        if (countdownSeconds <= 1) {
                            Logger.debug("splash countdown time is over , go to Home");
                            showAdOrEnter();
                        } else {
                            countdownSeconds--;
                            handler.postDelayed(this, 1000);
                        }
                    }
                };
            }
            // Within this method the countdown is posted only from the animation's start callback
            // or its failure callback below.
            if (AppUtils.hasAsset(this, "splash_anim.json")) {
                try {
                    animationView = findViewById(R.id.animation_view);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setAnimation("splash_anim.json");
                    animationView.setImageAssetsFolder("images");
                    animationView.setProgress(0.0f);
                    animationView.setRepeatCount(ValueAnimator.INFINITE);
                    animationView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                        @Override
                        public void onCompositionLoaded(LottieComposition composition) {
                            Logger.debug("on onAnimation onCompositionLoaded");
                        }
                    });
                    animationView.setFailureListener(new LottieListener<Throwable>() {
                        @Override
                        public void onResult(Throwable throwable) {
                            throwable.printStackTrace();
                            Logger.info("Lottie anim file parse file");
                            // After a load failure the countdown restarts at 5, so it ends after
                            // five ticks and the skip button is enabled on the first one, since 5
                            // is not above 10.
                            countdownSeconds = 5;
                            handler.postDelayed(countdownTask, 1000);
                        }
                    });
                    animationView.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            Logger.debug("on onAnimationStart");
                            // Loops of the infinite animation are reported through
                            // onAnimationRepeat, so a loop does not post another tick.
                            handler.postDelayed(countdownTask, 1000);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            Logger.debug("on onAnimationEnd");
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            Logger.debug("on onAnimationCancel");
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                            Logger.debug("on onAnimationRepeat");
                        }
                    });
                    animationView.playAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Here loadInterstitialAd has not run yet and skips loading under this same condition,
            // so interstitialAd is null and showAdOrEnter goes straight to goToNextScreen.
            findViewById(R.id.rl_logo).setVisibility(View.VISIBLE);
            showAdOrEnter();
        }
    }

    /**
     * load app AD interstitialAd
     */
    private void loadInterstitialAd() {
        if (firstLaunch || SettingsManager.getInstance().hasChosenWallpaper()) {
            // The listener reaches the activity only through a WeakReference, and the ad is built
            // with the context from AppContextHolder rather than this activity.
            interstitialAd = AdLoader.loadInterstitial(AppContextHolder.getContext(), getString(R.string.Interstitial_ad_splash_id), new SplashAdListener(this));
        }
    }

    /**
     * start the next screen.
     */
    private void goToNextScreen() {
        Log.d("FirebaseMessage","appFirstLaunch = " + firstLaunch + ", wallpaper choice = " + SettingsManager.getInstance().hasChosenWallpaper());
        // The push type and content read from the launching intent are forwarded as the "type" and
        // "content" extras.
        Bundle bundle = new Bundle();
        bundle.putInt("type",pushType);
        bundle.putString("content", PushNotificationHelper.getPushContent(getIntent()));

        // Neither a first launch nor a chosen wallpaper leads to HomeActivity; either one leads to
        // ActMainActivity.
        if (!firstLaunch && !SettingsManager.getInstance().hasChosenWallpaper()) {
            openActivity(HomeActivity.class, bundle);
        } else {
            openActivity(ActMainActivity.class,bundle);
        }
        // Finishing takes the splash off the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    /**
     * copy built-in icons
     */
    public static void copyDefaultIcon(Context context) {
        // Runs only while no icon series is stored. The name joins the two default icon resources
        // with "_", the zip is copied from assets icons/<name>.zip into the cache and unpacked
        // into the icon directory, and the series is recorded only when unzip succeeds; an
        // IOException skips both the record and the temp file deletion.
        if (!TextUtils.isEmpty(SettingsManager.getInstance().getIconSeries())) {
            return;
        }
        String icon_name = context.getResources().getString(R.string.default_icon_type) + "_" + context.getResources().getString(R.string.default_icon_id);
        File tempFile = new File(BpApplication.cachePath ,icon_name + ".zip");
        Logger.debug("Load icon path"+tempFile.getAbsolutePath());

        File iconFolder = new File(IconStorage.getIconDirPath(icon_name));

        try {
            AppUtils.writeStreamToFile(context.getAssets().open("icons/" + icon_name + ".zip"), tempFile.getAbsolutePath());
            if (ZipUtils.unzip(tempFile.getAbsolutePath(), iconFolder.getAbsolutePath() + File.separator)) {
                SettingsManager.getInstance().setIconSeries(icon_name);
            }
            tempFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void initSkipButton(){
        // Set here, after startSplashAnimation, while the ticks that touch skipButton are posted
        // with a one-second delay.
        skipButton = (Button)findViewById(R.id.btn_loading);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is the count already run off; skipping while the label shows 8 logs 7.
                EventTracker.logEvent("LWP_Splash", "Splash_Skip", null, 15 - countdownSeconds);
                showAdOrEnter();
            }
        });
    }

    private void subscribeToTopic(final String topic){
        // The package name serves as the topic; success or failure is only logged.
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(!task.isSuccessful()){
                    Log.d("MyFirebaseMsgService","subscribeTopic failed " + topic);
                } else {
                    Log.d("MyFirebaseMsgService","subscribeTopic success " + topic);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readPushType();

        // app start
        Logger.info(TAG+" process extra");

        // Must be read before startSplashAnimation and loadInterstitialAd, which both branch on
        // it.
        firstLaunch = AppConfig.getInstance().isFirstInstall();

        setContentView(R.layout.w_activity_splash);


        startSplashAnimation();

        initIcons();

        Logger.info(TAG+" initAppLoader");

        subscribeToTopic(getPackageName());

        initSkipButton();

        Logger.info(TAG+" initView");

        // The flag defaults to true, so only the first start stores its time, formatted to
        // milliseconds, and clears the flag; later starts log Splash_Open instead.
        if (CachePreferences.getBoolean(ActSplashActivity.this, "First_start", true)) {
            long currentTime = System.currentTimeMillis();
            Date date = new Date(currentTime);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
            CachePreferences.putString(ActSplashActivity.this, "First_start_time", formatter.format(date));
            CachePreferences.putBoolean(ActSplashActivity.this, "First_start", false);
            EventTracker.logEvent("LWP_Splash", "Splash_First_Open", null, 0);
            float usedPercent = AppUtils.getSdCardUsedRatio(this);
            // Storage use is reported only above 70 percent; a ratio of 0.75 is sent as the label
            // "0.75".
            if (usedPercent > 0.7f) {
                EventTracker.logEvent("monitor", "storage_size", String.valueOf(usedPercent), 0);
            }
        } else {
            EventTracker.logEvent("LWP_Splash", "Splash_Open", null, 0);
        }
        Logger.info(TAG+" GAUtils.action");

        // Read after startSplashAnimation; its immediate-jump path already ran with the default
        // true, which changes nothing there because no ad is loaded yet.
        adEnabled = isAdShowEnabled();
        resumed = true;

        try {
            Logger.info(TAG+" MobileAds.initialize");
            // An exception from initialization or loading is only printed, leaving interstitialAd
            // null so showAdOrEnter navigates without an ad.
            MobileAds.initialize(this, getString(R.string.app_id));
            Logger.info(TAG+" loadInterstitialAd start");
            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static with a weak reference, so a pending ad callback does not keep a finished activity
     * alive; its only navigation is in onAdClosed.
     */
    private static class SplashAdListener extends AdListener {

        private final WeakReference<Activity> activityRef;

        public SplashAdListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Logger.debug("ads --> onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Logger.debug("ads --> onAdFailedToLoad：" + errorCode);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Logger.debug("ads --> onAdOpened");
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            Logger.debug("ads --> onAdClicked");
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Logger.debug("ads --> onAdClosed");
            // Moves on only when the activity is still reachable and is an ActSplashActivity.
            if (null != activityRef && null != activityRef.get()
                    && activityRef.get() instanceof ActSplashActivity) {
                ((ActSplashActivity) activityRef.get()).goToNextScreen();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }

        // Listeners are removed and the drawable cleared so the view holds no callbacks into this
        // activity after destruction.
        if (null != animationView) {
            animationView.cancelAnimation();
            animationView.removeAllAnimatorListeners();
            animationView.removeAllLottieOnCompositionLoadedListener();
            animationView.setImageDrawable(null);
            animationView = null;
        }

        if (countdownTask != null) {
            // A tick still queued would otherwise run after destruction and could navigate from a
            // dead screen.
            handler.removeCallbacks(countdownTask);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        // countdownSeconds is left as is, so the countdown continues from the same value on
        // resume.
        if (null != handler && null != countdownTask) {
            handler.removeCallbacks(countdownTask);
            if (null != animationView && animationView.isAnimating()) {
                animationView.pauseAnimation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after a pause with time left: the tick is reposted and the animation resumed, e.g.
        // a countdown paused at 7 continues from 7.
        if (!resumed && countdownSeconds >= 1) {
            handler.postDelayed(countdownTask, 1000);
            if (animationView != null) {
                animationView.resumeAnimation();
            }
        }
    }
}
