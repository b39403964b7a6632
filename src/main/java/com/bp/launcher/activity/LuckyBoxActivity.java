/*
 * Runs a prize wheel screen. Tapping go or play-again spins the wheel image by a random amount,
 * and when it stops the screen either tries an interstitial ad or shows the reward fetched from
 * the server. loadLuckyData stores one usable reward in pullDownModel and clears needsData.
 * Showing that reward sets needsData again, so the next spin fetches a new one. The apply button
 * routes on pullDownModel.type to another screen, the Play Store or a URL, logs the choice and
 * closes the page, while the spinning flag and the disabled go button stop a second spin from
 * overlapping a running one.
 */
package com.bp.launcher.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.bp.BpApplication;
import com.bp.activity.ActMainActivity;
import com.bp.download.RequestClient;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.launcher.model.ResponseModel;
import com.bp.model.IconModel;
import com.bp.model.PullDownModel;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.ImageLoader;
import com.bp.util.Logger;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Random;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyBoxActivity extends LauncherBaseActivity implements View.OnClickListener {

    /**
     * Category passed to every EventTracker.logEvent call in this screen.
     */
    private static final String TAG_NAME = "L_Lucky_Box";

    /**
     * Set from the animation's start until its end; spin() returns at once while it is true.
     */
    private boolean spinning = false;
    private ImageView rewardImage;
    private View resultView;
    ImageView rotateView;
    ImageView goButton;
    /**
     * Last reward that parsed with a non-empty pkgName; stays null until the first such response
     * and is not cleared after being shown.
     */
    private PullDownModel pullDownModel;
    /**
     * When true, loadLuckyData sends a request; it is cleared once a usable reward arrives and set
     * again after that reward is displayed.
     */
    private boolean needsData = true;
    /**
     * Must be true, together with a loaded interstitialAd, before showResult will show an ad.
     */
    private boolean adShowPending = false;
    private InterstitialAd interstitialAd;


    private Animation createSpinAnimation() { // create spin animation
        Random random = new Random();
        int duration = random.nextInt(3 * 1000) + 2 * 1000; // 2 to 5 seconds
        // turns runs from 60 to 119, so the end angle 60 * turns runs from 3600 to 7140 degrees,
        // for example 75 turns give 4500 degrees, twelve and a half full rotations.
        int turns = random.nextInt(60) + 60;
        // The pivot is the view's own centre, and fillAfter keeps the wheel at its final angle
        // instead of snapping back to zero.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 60 * turns, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimation.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                spinning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // only every third spin skips the ad attempt
                if (BpApplication.luckySpinCount == 0) {
                    showResult(false);
                }else {
                    showResult(true);
                }
                // BpApplication.luckySpinCount is static, so the one-in-three cycle carries over
                // between openings of this screen within the same process.
                BpApplication.luckySpinCount = (BpApplication.luckySpinCount + 1) % 3;
                // spinning and the go button are reset here, not in spin(), so a new spin can
                // start only after the wheel has stopped.
                spinning = false;
                goButton.setEnabled(true);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return rotateAnimation;
    }

    /**
     * A fresh request is sent before the animation so it can finish during the two to five second
     * spin; if it has not finished, showResult uses whatever pullDownModel still holds from
     * before.
     */
    private void spin() {
        if (spinning) {
            return;
        }
        loadLuckyData();
        goButton.setEnabled(false);
        Animation spinAnim = createSpinAnimation();
        if (rewardImage != null)
            rotateView.startAnimation(spinAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before super.onCreate and setContentView so the first
        // layout already covers the status bar area.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_lucky_box);
        } catch (Exception e) {
            e.printStackTrace();
            finishPage();
        }
        rotateView = findViewById(R.id.iv_roate);
        ImageView boxView = findViewById(R.id.iv_gif);

        bindViews();

        // Fetches a reward as soon as the page opens, so one is usually ready by the first spin's
        // end.
        loadLuckyData();

        ImageLoader.loadImage(this, boxView, "file:///android_asset/lucky_box.gif");
        goButton = findViewById(R.id.iv_go);
        goButton.setOnClickListener(this);
    }

    private void bindViews() {
        resultView = findViewById(R.id.lucky_box_result);
        rewardImage = findViewById(R.id.iv_reward);
        findViewById(R.id.reward_again).setOnClickListener(this);
        findViewById(R.id.reward_apply).setOnClickListener(this);
        findViewById(R.id.iv_lucky_box_close).setOnClickListener(this);
        findViewById(R.id.ic_exit).setOnClickListener(this);
    }

    /**
     * A reward is kept only when success() holds and the parsed model has a non-empty pkgName;
     * otherwise needsData stays true and the next spin requests again. A JSON parse error is
     * logged and the partly filled responseModel still goes to the success() check.
     */
    private void loadLuckyData() {
        Logger.debug("luckybox --> loadData(): " + needsData);
        if (!needsData)
            return;
        RequestClient requestClient = new RequestClient();
        requestClient.fetchLuckyBox(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.info("luckybox -->" + response);
                ResponseModel responseModel = new ResponseModel();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    responseModel.code = jsonObject.getInt("code");
                    responseModel.msg = jsonObject.getString("msg");
                    responseModel.result = jsonObject.getString("result");
                } catch (JSONException e) {
                    Logger.error(e);
                }

                if (responseModel.success()) {
                    Logger.info("success");
                    Gson gson = new Gson();
                    // The result field is itself a JSON string, parsed a second time here with
                    // Gson into a PullDownModel.
                    Type type = new TypeToken<PullDownModel>() {
                    }.getType();
                    PullDownModel pullDownModel = gson.fromJson(responseModel.result, type);
                    if (pullDownModel != null && !TextUtils.isEmpty(pullDownModel.pkgName)) {
                        Logger.debug("luckybox --> " + pullDownModel.pkgName);
                        // The local variable shadows the field, so the activity field is assigned
                        // through LuckyBoxActivity.this.
                        LuckyBoxActivity.this.pullDownModel = pullDownModel;
                        needsData = false;
                    }
                }

            }

            @Override
            public void onFailure() {
                Logger.info("luckybox --> load data fail");
            }
        });
    }

    /**
     * Branch order: with showAd a loaded, pending ad wins; otherwise a stored reward is shown;
     * with no reward a loaded, pending ad is still tried even when showAd is false. For example,
     * luckySpinCount 0 passes false, so a reward shows if one exists.
     */
    private void showResult(boolean showAd) {
        try {

            // The animation can end after the user has left the page, when no views should change.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (showAd && interstitialAd != null && interstitialAd.isLoaded() && adShowPending) {
                // When the frequency limiter blocks the ad, the method returns, showing neither ad
                // nor reward.
                if (AdFrequencyLimiter.isLimited())
                    return;
                interstitialAd.show();
            } else if (this.pullDownModel != null) {
                resultView.setVisibility(View.VISIBLE);
                Logger.debug("luckybox --> " + this.pullDownModel.toString());
                ImageLoader.loadImage(this, rewardImage, this.pullDownModel.recomPath);
                // Marks the shown reward as used, so the next spin fetches a new one.
                needsData = true;
            } else if (interstitialAd != null && interstitialAd.isLoaded() && adShowPending) {
                if (AdFrequencyLimiter.isLimited())
                    return;
                interstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_lucky_box_close:
                resultView.setVisibility(View.GONE);
                break;
            case R.id.reward_again:
                resultView.setVisibility(View.GONE);
                EventTracker.logEvent(TAG_NAME, "Play_Again_Click", null, 0);
                spin();
                break;
            case R.id.iv_go:
                EventTracker.logEvent(TAG_NAME, "Go_Click", null, 0);
                spin();
                break;

            // Reached only from the result view, which is shown only when pullDownModel is
            // non-null.
            case R.id.reward_apply: {
                String extra = "";
                // Types 0 and 1 both open ActMainActivity; any type without a case leaves extra
                // empty but is still logged and still closes the page.
                switch (pullDownModel.type) {
                    case 0:
                    case 1:
                        //app
                        extra = pullDownModel.pkgName;
                        Bundle bundle = new Bundle();
                        bundle.putString("param_name", pullDownModel.pkgName);
                        bundle.putBoolean("fromLauncher", true);
                        openActivity(ActMainActivity.class, bundle);
                        break;
                    case 2: {
                        //icon
                        extra = "" + pullDownModel.resourceId;
                        IconModel iconModel = new IconModel();
                        iconModel.resourcePath = pullDownModel.url;
                        iconModel.iconId = pullDownModel.resourceId;
                        iconModel.typeName = pullDownModel.desc;
                        iconModel.title = pullDownModel.title;
                        Bundle b = new Bundle();
                        b.putParcelable("iconModel", iconModel);
                        openActivity(IconsActivity.class, b);
                        break;
                    }
                    case 3:
                        //theme
                        extra = pullDownModel.pkgName;
                        Bundle b = new Bundle();
                        b.putInt("index", 3);
                        openActivity(ThemeListActivity.class, b);
                        break;
                    case 4:
                        //ad
                        extra = pullDownModel.pkgName;
                        AppUtils.openPlayStoreWithReferrer(this, extra, "lwp_launcher_luckbox");
                        break;
                    case 5: {
                        //games
                        extra = pullDownModel.url;
                        Bundle b1 = new Bundle();
                        b1.putString("url", extra);
                        openActivity(GameActivity.class, b1);
                        break;
                    }
                    case 6:
                        //urls
                        extra = pullDownModel.url;
                        AppUtils.openUrl(this, extra);
                        break;
                }
                // Records the reward's key value as extra and its type number as the event value.
                EventTracker.logEvent(TAG_NAME, "Install_Click", extra, pullDownModel.type);
                finishPage();
            }
            break;
            case R.id.ic_exit:
                // The listener is removed before cancel, because cancelling a started animation
                // fires onAnimationEnd, which would otherwise show a result and advance
                // luckySpinCount while the page closes.
                if (rotateView != null && rotateView.getAnimation() != null && !rotateView.getAnimation().hasEnded()) {
                    rotateView.getAnimation().setAnimationListener(null);
                    rotateView.getAnimation().cancel();
                }
                finish();
                break;
            default:
                break;
        }
    }

}
