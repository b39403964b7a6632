/*
 * Shows one wallpaper category given as a Parcelable in the "param_name" extra. Without that
 * extra, only the layout and status bar are set up. With it, onCreate builds a single-page pager
 * for the category code, the title and lucky box, a banner ad and a network receiver. The page
 * reports loading through the LoadingListener methods, which show or hide the progress bar.
 * Network changes reload the page on reconnect or pause it on disconnect.
 */
package com.bp.launcher.activity;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bp.BpApplication;
import com.bp.ads.AdConfig;
import com.bp.launcher.fragment.RefreshBaseFragment;
import com.bp.launcher.fragment.WallpaperCategoryFragment;
import com.bp.launcher.widget.CanStopScrollViewPager;
import com.bp.model.WallpaperType;
import com.bp.receiver.NetWorkReceiver;
import com.bp.util.EventTracker;
import com.bp.util.ImageLoader;
import com.bp.util.Logger;
import com.bp.util.NetworkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import live.wallpaper.t910000536.R;

/**
 * 壁纸分类列表
 */
public class WallPaperCategoryActivity extends LauncherBaseActivity  implements RefreshBaseFragment.LoadingListener {

    private CanStopScrollViewPager viewPager;
    private NetWorkReceiver networkReceiver;
    /**
     * Set in onCreate and then only by the receiver callbacks, so repeated broadcasts of the same
     * state act once.
     */
    private boolean isNetConnected;
    /**
     * Backs WallpaperPagerAdapter; position 0 holds the category page.
     */
    private ArrayList<RefreshBaseFragment> fragments = new ArrayList<>();
    /**
     * Read from the "param_name" extra. Its name becomes the title and its code selects the page
     * content.
     */
    private WallpaperType category;
    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView luckyBoxView;

    /**
     * Needs category set first. The back arrow finishes the activity, and the lucky box shows a
     * GIF from the app's assets and opens LuckyBoxActivity after logging a click event.
     */
    private void initTitleAndLuckyBox() {
        titleView = (TextView) findViewById(R.id.reslist_tv_title);
        titleView.setText(category.name);
        findViewById(R.id.reslisttab_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 幸运盒子
        luckyBoxView = (ImageView) findViewById(R.id.reslist_iv_lucky_boxy);
        ImageLoader.loadImage(this, luckyBoxView, "file:///android_asset/icon_luckybox.gif");
        luckyBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent("L_Wallpaper_Store", "Lukcy_Box_Click", null, 0);
                openActivity(LuckyBoxActivity.class);
            }
        });

    }

    private void initViewPager() {
        // The progress bar is looked up before the fragment gets this activity as its listener, so
        // showLoading and hideLoading have a view to change.
        progressBar = (ProgressBar) findViewById(R.id.reslist_progressbar);
        viewPager = (CanStopScrollViewPager) findViewById(R.id.reslist_vp);
        // A recreated activity takes back the page that the fragment manager restored.
        RefreshBaseFragment wallpaperFragment = (RefreshBaseFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.reslist_vp + ":0");
        // When no page was restored, a new one is made for the category code.
        if (wallpaperFragment == null) wallpaperFragment = WallpaperCategoryFragment.newInstance(category.code);
        wallpaperFragment.setLoadingListener(this);
        // The page is inserted at position 0, which the adapter, refreshFragment and the restore
        // tag all use.
        fragments.add(0, wallpaperFragment);
        viewPager.setAdapter(new WallpaperPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Builds a SMART_BANNER AdView in code inside main_ad_layout and registers its unit id with
     * AdConfig before loading. The surrounding container is shown only after an ad loads.
     */
    private void initAd() {
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.ll_ad);
        FrameLayout bannerLayout = findViewById(R.id.main_ad_layout);
        AdView mAdView = new AdView(BpApplication.getContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        String unitId = getString(R.string.banner_ad_id);
        AdConfig.registerAdUnit(unitId, 3);
        mAdView.setAdUnitId(unitId);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        bannerLayout.addView(mAdView, params);
        AdRequest request = new AdRequest.Builder().build();
        // The listener is set before loadAd so the loaded callback is not missed. A failed load
        // leaves the container's visibility unchanged.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(request);
    }

    private class WallpaperPagerAdapter extends FragmentPagerAdapter {
        public WallpaperPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Refreshes the page at position 0 if it allows refreshing; any exception is logged.
     */
    private void refreshFragment() {
        try {
            if (viewPager == null || fragments == null) {
                return;
            }
            RefreshBaseFragment fragment = fragments.get(0);
            if (fragment != null && fragment.isRefreshable()) {
                fragment.onRefresh();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetWorkReceiver();
        networkReceiver.setNetStateListener(new NetWorkReceiver.NetStateListener() {
            @Override
            public void onNetConnected() {
                // Acts only on a change from offline to online; then every page reloads.
                if (isNetConnected) {
                    return;
                }
                isNetConnected = true;
                try {
                    for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).reloadData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetDisconnected() {
                try {
                    // Returns early while already offline. Otherwise every page pauses loading and
                    // keeps what it shows; the page loads again when the network is back.
                    if (!isNetConnected) {
                        return;
                    }
                    isNetConnected = false;
                    if (fragments != null && fragments.size() > 0) {
                        for (int i = 0; i < fragments.size(); i++) {
                            fragments.get(i).pauseLoading();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // One receiver handles connectivity and both Wi-Fi actions.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and status bar are set before the extras are checked, so they apply even when
        // no category is given.
        setContentView(R.layout.activity_wallpaper_category);

        setStatusBar(R.color.white, true);

        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("param_name")) {
            // The remaining setup depends on the category, so it runs only when the extra is
            // present.
            category = b.getParcelable("param_name");
            // The network state is sampled before the receiver is registered.
            isNetConnected = NetworkUtils.isNetworkAvailable(this);
            initViewPager();
            initTitleAndLuckyBox();
            initAd();
            registerNetworkReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only when the category extra was present, so it is unregistered only
        // then.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

}
