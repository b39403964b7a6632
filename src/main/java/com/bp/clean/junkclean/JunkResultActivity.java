/*
 * Shows the outcome of a junk clean. It reads the cleaned size from the "cleansize" extra and
 * shows it formatted, or shows a done panel instead when the size is 0. It offers a button to make
 * this app the default launcher and loads a Google native ad into a container. onCreate reads the
 * extra before initViews because initViews branches on it, and it loads the ad after initViews
 * because the ad callback uses the container assigned there.
 */
package com.bp.clean.junkclean;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bp.ads.AdLoader;
import com.bp.clean.util.JunkSizeFormatter;
import com.bp.display.SettingsManager;
import com.bp.display.WindowStyleHelper;
import com.bp.launcher.activity.LauncherBaseActivity;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.widget.AdClickViewContainer;
import com.bp.widget.RoundImageView1;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import live.wallpaper.t910000536.R;

public class JunkResultActivity extends LauncherBaseActivity {

    /**
     * Stays 0 when the extra is absent, which selects the done panel.
     */
    private long cleanSize = 0L;

    private RelativeLayout adContainer;
    /**
     * Kept so the ad can be destroyed together with the activity.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * The system back button goes through finishPage, the same as the back icon.
     */
    @Override
    public void onBackPressed() {
        finishPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Window style is applied before the content view is set.
        WindowStyleHelper.setupWindow(this);
        WindowStyleHelper.setStatusBarLightMode(this, false);
        if (extras != null && extras.containsKey("cleansize")) {
            cleanSize = extras.getLong("cleansize");
        }
        setContentView(R.layout.activity_junk_result1);
        initViews();
        loadNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the loaded ad, if any, when the screen goes away.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
        View setLauncherRow = findViewById(R.id.rl_set_view);
        // Hides the set-launcher row when this app is already the default launcher.
        if (AppUtils.isDefaultLauncher(this)){
            setLauncherRow.setVisibility(View.GONE);
        }
        TextView sizeText = (TextView) findViewById(R.id.tv_size);
        // A zero size hides the tag and the result text and shows the done panel in their place.
        if (cleanSize == 0) {
            findViewById(R.id.tv_tag_clean).setVisibility(View.GONE);
            findViewById(R.id.rl_result_text).setVisibility(View.GONE);
            findViewById(R.id.rl_result_ok).setVisibility(View.VISIBLE);
        } else {
            // splitSize is expected to return a number and a unit, which are joined into one
            // string here. Any result that is not exactly two parts leaves the text unchanged.
            String[] sizeParts = JunkSizeFormatter.splitSize(cleanSize);
            if (sizeParts != null && sizeParts.length == 2) {
                sizeText.setText(sizeParts[0] + sizeParts[1]);
            }
        }
        adContainer = (RelativeLayout) findViewById(R.id.rl_ad_cotainer);
        ((TextView) findViewById(R.id.tv_set_content)).setText(String.format(getString(R.string.junk_set_launcher), getString(org.cocos2dx.lib.R.string.app_name)));
        // Logs a click event. If the app is already the default launcher, the page just finishes.
        // Otherwise it records in SettingsManager that a default launcher change was requested and
        // opens the default apps settings screen.
        findViewById(R.id.tv_set_launcher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent("Clean_Junk", "Clean_Junk_Default_Click", null, 0L);
                if (AppUtils.isDefaultLauncher(JunkResultActivity.this)) {
                    finishPage();
                } else {
                    SettingsManager.getInstance().setDefaultLauncherRequested(true);
                    AppUtils.openDefaultAppsSettings(JunkResultActivity.this);
                }

            }
        });
    }

    private void loadNativeAd() {

        AdLoader.loadNativeAd(this, AppUtils.getNativeAdUnitId(R.string.google_native_junk), new AdLoader.AdLoadListener() {
            @Override
            public void onNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                nativeAd = unifiedNativeAd;
                // The ad layout is inflated against the container so it gets the container's
                // layout parameters, but it is not attached yet.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(JunkResultActivity.this).inflate(R.layout.layout_google_native_ad_mid2, adContainer, false);
                AdClickViewContainer adClickViewContainer = (AdClickViewContainer) adView.findViewById(R.id.rl_ad_home);
                AppCompatImageView iconView = (RoundImageView1) adView.findViewById(R.id.native_ad_icon);
                TextView title = (TextView) adView.findViewById(R.id.native_ad_title);
                TextView sponsored = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
                View actionView = adView.findViewById(R.id.native_ad_call_to_action);
                TextView actionText = (TextView) adView.findViewById(R.id.native_ad_call_text);
                MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
                mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);

                if (unifiedNativeAd.getIcon() != null) {
                    iconView.setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                } else {
                    iconView.setImageResource(R.drawable.bpic_google_nativead_default_icon);
                }

                title.setText(unifiedNativeAd.getHeadline());
                sponsored.setText(unifiedNativeAd.getAdvertiser());
                String callToAction = unifiedNativeAd.getCallToAction();
                // The call-to-action view is shown and made clickable only when the ad supplies
                // non-empty call-to-action text.
                if (!TextUtils.isEmpty(callToAction)) {
                    actionView.setVisibility(View.VISIBLE);
                    actionText.setText(callToAction);
                    adClickViewContainer.addClickView(actionView);
                }
                // Icon, title, advertiser label and media are always registered as click targets
                // in the container.
                adClickViewContainer.addClickView(iconView);
                adClickViewContainer.addClickView(title);
                adClickViewContainer.addClickView(sponsored);
                adClickViewContainer.addClickView(mediaView);

                // The media view and the click container are registered with the ad view before
                // setNativeAd binds the ad to it.
                adView.setMediaView(mediaView);
                adView.setCallToActionView(adClickViewContainer);
                adView.setNativeAd(unifiedNativeAd);

                // The container is emptied before the new ad view is added, so it holds at most
                // one ad view.
                adContainer.setVisibility(View.VISIBLE);
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }

            @Override
            public void onFailedToLoad(int code) {

            }
        });

    }


}
