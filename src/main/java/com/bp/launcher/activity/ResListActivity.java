/*
 * Hosts two swipeable pages, wallpapers and themes, each a HomeFragment, under a tab bar, a title,
 * a banner ad and a lucky-box shortcut. Selecting a tab moves the pager and sets the title. Each
 * page change refreshes the fragment now shown, if that fragment allows it. Fragments report
 * loading through the shared progress bar by way of the LoadingListener methods. A network
 * receiver, registered in onCreate and removed in onDestroy, passes connection loss and recovery
 * on to every fragment.
 */
package com.bp.launcher.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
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
import androidx.viewpager.widget.ViewPager;

import com.bp.BpApplication;
import com.bp.ads.AdConfig;
import com.bp.launcher.fragment.HomeFragment;
import com.bp.launcher.fragment.RefreshBaseFragment;
import com.bp.launcher.widget.CanStopScrollViewPager;
import com.bp.receiver.NetWorkReceiver;
import com.bp.util.EventTracker;
import com.bp.util.ImageLoader;
import com.bp.util.Logger;
import com.bp.util.NetworkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import live.wallpaper.t910000536.R;

public class ResListActivity extends LauncherBaseActivity implements RefreshBaseFragment.LoadingListener {

    private ImageView luckyBoxView;
    private TabLayout tabLayout;
    private CanStopScrollViewPager viewPager;
    private TextView titleView;

    private ProgressBar progressBar;

    private ArrayList<RefreshBaseFragment> fragments = new ArrayList<>();
    /**
     * Tab labels in tab order; index 0 must stay the wallpaper page and index 1 the theme page,
     * matching the fragments list and setCurrentTitle.
     */
    private int[] titleResIds = {R.string.reslist_title_wallpaper, R.string.reslist_title_theme};
    private NetWorkReceiver networkReceiver;
    /**
     * Starts as the connectivity state at creation; onNetDisconnected sets it to false, and
     * onNetConnected acts only while it is false.
     */
    private boolean networkAvailable;

    /**
     * Index of the page on screen, updated by setCurrentTitle and refreshCurrentPage.
     */
    private int currentPage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_list);
        setStatusBar(R.color.white, true);
        currentPage = 0;
        networkAvailable = NetworkUtils.isNetworkAvailable(BpApplication.getContext());
        initTabs();
        initLuckyBox();
        initAd();
        registerNetworkReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    /**
     * Positions other than 0 and 1 only update currentPage and leave the title unchanged.
     */
    private void setCurrentTitle(int position){
        currentPage = position;
        switch (position){
            case 0:
                titleView.setText(getResources().getString(R.string.reslist_title_wallpaper));
                break;
            case 1:
                titleView.setText(getResources().getString(R.string.reslist_title_theme));
                break;
        }
    }

    private void initLuckyBox() {

        findViewById(R.id.reslisttab_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
        luckyBoxView = (ImageView) findViewById(R.id.reslist_iv_lucky_boxy);
        ImageLoader.loadImage(getContext(), luckyBoxView, "file:///android_asset/icon_luckybox.gif");

        luckyBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent("L_Wallpaper_Store", "Lukcy_Box_Click", null, 0L);
                openActivity(LuckyBoxActivity.class);
            }
        });
    }

    private void initTabs() {
        titleView = (TextView) findViewById(R.id.reslist_tv_title);
        progressBar = (ProgressBar) findViewById(R.id.reslist_progressbar);

        tabLayout = (TabLayout) findViewById(R.id.res_tabs);
        viewPager = (CanStopScrollViewPager) findViewById(R.id.reslist_vp);

        for (int i = 0; i < titleResIds.length; i++) {
            TabLayout.Tab tabNew = tabLayout.newTab();
            View view = View.inflate(this, R.layout.item_tab_category, null);
            TextView tabText = (TextView) view.findViewById(R.id.tab_text);
            tabText.setText(titleResIds[i]);
            tabNew.setCustomView(view);
            // Only the first tab is added as selected, so the wallpaper tab starts active.
            if (i == 0) {
                tabLayout.addTab(tabNew, true);
            } else {
                tabLayout.addTab(tabNew, false);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                setCurrentTitle(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Fragments are created here, or taken back from the fragment manager when the activity is
        // recreated, and kept in the list, which the pager adapter serves by position.
        RefreshBaseFragment wallpaperFragment = (RefreshBaseFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.reslist_vp + ":0");
        if (wallpaperFragment == null) wallpaperFragment = HomeFragment.newInstance(1);
        wallpaperFragment.setLoadingListener(this);
        fragments.add(0, wallpaperFragment);

        RefreshBaseFragment themeFragment = (RefreshBaseFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.reslist_vp + ":1");
        if (themeFragment == null) themeFragment = HomeFragment.newInstance(2);
        themeFragment.setLoadingListener(this);
        fragments.add(1, themeFragment);

        viewPager.setAdapter(new ResListPagerAdapter(getSupportFragmentManager()));
        // With a limit of 2 both pages stay alive when off screen, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.debug("onPageSelected = " + position);
                // refreshCurrentPage reads the pager's current item itself, so the position
                // argument is not needed here.
                refreshCurrentPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Sets page 0, which currentPage was reset to in onCreate.
        viewPager.setCurrentItem(currentPage);
    }

    private void initAd() {
        final LinearLayout llAd = (LinearLayout) findViewById(R.id.ll_ad);
        FrameLayout mainAdLayout = (FrameLayout) findViewById(R.id.main_ad_layout);

        AdView bannerAdView = new AdView(BpApplication.getContext());
        bannerAdView.setAdSize(AdSize.SMART_BANNER);
        String bannerID = getString(R.string.banner_ad_id);

        // The banner unit id and the value 3 are passed to AdConfig before the banner view
        // requests its own ad.
        AdConfig.registerAdUnit(bannerID, 3);

        bannerAdView.setAdUnitId(bannerID);

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        mainAdLayout.addView(bannerAdView, param);

        AdRequest bannerAdRequest = new AdRequest.Builder().build();

        bannerAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad container becomes visible only after an ad has loaded, so nothing is
                // shown when loading fails.
                llAd.setVisibility(View.VISIBLE);
            }
        });

        bannerAdView.loadAd(bannerAdRequest);
    }

    private class ResListPagerAdapter extends FragmentPagerAdapter {

        public ResListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Page count follows the fragments list, so adding a page also needs a title in
            // titleResIds and a case in setCurrentTitle.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void showLoading() {
        // Shared by both fragments through the LoadingListener they were given, so whichever
        // fragment reports last decides the progress bar's state.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 刷新当前item Fragment
     * */
    private void refreshCurrentPage(){
        try {
            // Asks the fragment to refresh only if isRefreshable allows it; an index past the list
            // end is caught and logged.
            if(viewPager != null && fragments != null) {
                currentPage = viewPager.getCurrentItem();
                RefreshBaseFragment baseFragment = fragments.get(currentPage);
                if (baseFragment != null && baseFragment.isRefreshable()) {
                    Logger.debug("onRefresh --> Page Index = " + currentPage);
                    baseFragment.onRefresh();
                }
            }
        }catch (Exception e){
            Logger.error(e);
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetWorkReceiver();
        networkReceiver.setNetStateListener(new NetWorkReceiver.NetStateListener() {

            @Override
            public void onNetDisconnected() {
                // Marks the network as lost so that the next availability event is passed on, then
                // notifies every fragment; an exception from one fragment skips the fragments
                // after it.
                networkAvailable = false;
                try {
                    for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).pauseLoading();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetConnected() {
                try {
                    // Ignores availability events while the network is already marked available,
                    // so repeated broadcasts do not trigger extra refreshes.
                    if(networkAvailable){
                        return;
                    }
                    networkAvailable = true;
                    if(fragments != null && fragments.size() > 0) {
                        for (int i = 0; i < fragments.size(); i++) {
                            fragments.get(i).reloadData();
                        }
                    }
                    // After the fragments are told the network is back, only the page on screen
                    // refreshes.
                    refreshCurrentPage();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Connectivity and both Wi-Fi actions are watched, so one change can deliver several
        // broadcasts; the networkAvailable check filters them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the exit transition after the default back handling.
        finishPage();

    }
}
