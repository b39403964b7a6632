/*
 * Shows a ThemeDetailFragment for the ThemeBean and type passed in the intent, and for type 2
 * preloads an interstitial ad that can be shown when the user leaves. A back press goes to the
 * fragment first, then to handleBackPressed, which pops the "others" back stack entries, shows the
 * ad or finishes; closing the ad also finishes. onNewIntent swaps in a new detail fragment under
 * the same "others" tag. Activity results are rebroadcast as ActivityResultEvent on the default
 * EventBus.
 */
package com.bp.module.themestore;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.framework.mvp.BasePresenter;

import com.bp.ads.AdLoader;
import com.bp.base.BaseMvpActivity;
import com.bp.event.ActivityResultEvent;
import com.bp.global.base.app.AppContextHolder;
import com.bp.model.ThemeBean;
import com.bp.module.themestore.previewer.ThemeDetailFragment;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.AppUtils;
import com.bp.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import live.wallpaper.t910000536.R;

import org.greenrobot.eventbus.EventBus;

public class ThemeDetailActivity extends BaseMvpActivity {

    /**
     * Read from the "theme_type" extra, where getInt gives 0 if the key is missing. Only the value
     * 2 loads an ad.
     */
    private int themeType;
    /**
     * Null until loadInterstitialAd runs for type 2. handleBackPressed treats a null or not yet
     * loaded ad as no ad.
     */
    private InterstitialAd interstitialAd;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_detail;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Starts with the icon interstitial id and overrides it with the theme_detail_interstitial
     * string when getStringResId returns a non-zero id. Any exception falls back to the icon id.
     */
    private String getInterstitialAdId() {
        String adId = getString(R.string.icon_interstitial_ad_id);
        try {
            int resId = AppContextHolder.getStringResId("theme_detail_interstitial");
            if (resId != 0) {
                adId = getString(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            adId = getString(R.string.icon_interstitial_ad_id);
        }

        return adId;
    }

    /**
     * Called after the fragment commit. The listener's onAdClosed finishes the activity, so a
     * shown ad ends this screen when it is dismissed.
     */
    private void loadInterstitialAd() {
        if (themeType != 2){
            return;
        }

        String interstitialAdId = getInterstitialAdId();
        Logger.debug("theme detail ad id ="+interstitialAdId);
        interstitialAd = AdLoader.loadInterstitial(AppContextHolder.getContext(), interstitialAdId, new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.debug("wallpaper close ad, go to Home");
                // Showing the ad took the place of finish in handleBackPressed, so closing the ad
                // completes the exit.
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.debug("wallpaper inter ad load failed ！");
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
            public void onAdLoaded() {
                Logger.debug("wallpaper inter ad loaded！");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.debug(" wallpaper inter ad open ！");
            }
        });
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        // Without a "theme_info" entry, or with a null bean, nothing is added and no ad loads,
        // which leaves the container empty.
        if (bundle != null && bundle.containsKey("theme_info")) {
            ThemeBean themeBean = bundle.getParcelable("theme_info");
            if (themeBean == null) {
                return;
            }

            themeType = bundle.getInt("theme_type");
            bundle.getBoolean("fromLauncher",false);

            ThemeDetailFragment fragment = ThemeDetailFragment.newInstance(themeBean, themeType);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            // This app's own theme is added as "self"; a theme from another package is added as
            // "others" with a back stack entry of that name, which popBackStack in
            // handleBackPressed can later remove.
            if (AppUtils.isOwnPackage(themeBean.pkgName)) {
                // don't add to back stack.
                transaction.add(R.id.fragment_container, fragment, "self");
            } else {
                transaction.add(R.id.fragment_container, fragment, "others");
                transaction.addToBackStack("others");
            }
            transaction.commit();
            // Runs only after the commit, and does nothing unless the type is 2.
            loadInterstitialAd();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request and result codes are forwarded; the result Intent is not put in the
        // event.
        ActivityResultEvent event = new ActivityResultEvent();
        event.requestCode = requestCode;
        event.resultCode = resultCode;
        EventBus.getDefault().post(event);
    }


    /**
     * The first fragment in the manager gets the first chance: if it is a ThemeDetailFragment and
     * handleBackPress returns true, the press ends there. Every other case, including an empty
     * fragment list, falls through to handleBackPressed.
     */
    @Override
    public void onBackPressed() {

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() >= 1) {
            Fragment fragment = fragmentList.get(0);
            if (fragment != null && fragment instanceof ThemeDetailFragment) {
                ThemeDetailFragment detailFragment = (ThemeDetailFragment) fragment;
                boolean handled = detailFragment.handleBackPress();
                if (!handled) {
                    handleBackPressed();
                }
            }
            else {
                handleBackPressed();
            }
        }
        else {
            handleBackPressed();
        }
    }

    /**
     * Has three outcomes. With no "others" fragment, the default back behaviour runs. With
     * "others" and "self" both present, every back stack entry down to and including the one named
     * "others" is popped. With "others" alone, the activity leaves through the loaded
     * interstitial, whose close finishes it, or directly through finish.
     */
    private void handleBackPressed(){
        if (getSupportFragmentManager().findFragmentByTag("others") == null) {
            super.onBackPressed();
        }
        else {
            if (getSupportFragmentManager().findFragmentByTag("self") != null) {
                // pop the "others" entries off the back stack
                getSupportFragmentManager().popBackStack("others", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            else {

                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    if (AdFrequencyLimiter.isLimited()) {
                        // When the limiter reports limited, the press is consumed with no ad and
                        // no finish, so the user stays on this screen.
                        return;
                    }

                    interstitialAd.show();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Applies the same checks as initView, but chooses the transaction by which tagged
        // fragments are already present.
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("theme_info")) {
            ThemeBean themeBean = bundle.getParcelable("theme_info");
            if (themeBean == null) {
                return;
            }

            themeType = bundle.getInt("theme_type");
            bundle.getBoolean("fromLauncher",false);

            ThemeDetailFragment fragment = ThemeDetailFragment.newInstance(themeBean, themeType);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            // If a "self" fragment exists, the new detail replaces an existing "others" fragment
            // or is added beside "self", and goes on the back stack so handleBackPressed can pop
            // back to "self". Without "self", it replaces the container content with no back stack
            // entry.
            if(fm.findFragmentByTag("self") != null) {
                if(fm.findFragmentByTag("others") != null){
                    transaction.replace(R.id.fragment_container,fragment,"others");
                }
                else {
                    transaction.add(R.id.fragment_container, fragment,"others");
                }

                transaction.addToBackStack("others");
            }
            else {
                transaction.replace(R.id.fragment_container,fragment,"others");
            }

            transaction.commit();
            // Runs the commit at once, so a back press straight after the new intent already finds
            // the new "others" fragment by its tag.
            getSupportFragmentManager().executePendingTransactions();
        }
    }


    /**
     * The toolbar home item goes through the same fragment-first back handling as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
