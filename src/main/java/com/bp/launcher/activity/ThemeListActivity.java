/*
 * Shows a tabbed list of ThemeBaseFragment pages; with one title, it holds one icon page. onCreate
 * reads the "index", "param_name" and "fcm_icon" extras and samples the network state. It then
 * builds tabs and fragments, wires buttons and registers two receivers, which onDestroy
 * unregisters. The network receiver switches isNetConnected only on a real change: it reloads
 * every page on reconnect, and on disconnect it pauses them and refreshes the visible one.
 * Selecting an icon routes by its local level either to IconsActivity or to BillingActivity.
 */
package com.bp.launcher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bp.activity.BillingActivity;
import com.bp.core.config.AppConfig;
import com.bp.launcher.fragment.IconFragment;
import com.bp.launcher.fragment.ThemeBaseFragment;
import com.bp.launcher.widget.CanStopScrollViewPager;
import com.bp.model.IconModel;
import com.bp.receiver.NetWorkReceiver;
import com.bp.util.EventTracker;
import com.bp.util.Logger;
import com.bp.util.NetworkUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import live.wallpaper.t910000536.R;

/**
 * 总列表Activity 壁纸，图标，动态
 */
public class ThemeListActivity extends LauncherBaseActivity implements ThemeBaseFragment.DataListener, View.OnClickListener {

    private CanStopScrollViewPager viewPager;
    private RelativeLayout fragmentContainer;
    private NetWorkReceiver networkReceiver;
    /**
     * Set in onCreate from NetworkUtils and then only by the receiver callbacks, which compare
     * against it so repeated broadcasts of the same state act once.
     */
    private boolean isNetConnected;
    /**
     * Backs ThemePagerAdapter; the list index equals both tab and pager position.
     */
    private ArrayList<ThemeBaseFragment> fragments = new ArrayList<>();
    /**
     * Set from the "index" extra in onCreate, and later from the pager position by updateTitle and
     * refreshCurrentFragment.
     */
    private int currentIndex = 0;
    private TabLayout tabLayout;
    /**
     * Its length sets how many tabs initViews builds; with one entry there is one tab.
     */
    private String[] tabTitles = new String[]{"Icons"};
    private TextView titleView;

    private BroadcastReceiver themeReceiver;
    private IntentFilter intentFilter = new IntentFilter();
    private IconModel selectedIcon;

    private int fragmentType = -1;

    /**
     * Stores the position as currentIndex and shows the matching tab title. A position with no
     * case leaves the title unchanged.
     */
    private void updateTitle(int position) {
        currentIndex = position;
        switch (position) {
            case 0:
                titleView.setText(tabTitles[0]);
                break;
            case 1:
                titleView.setText(tabTitles[1]);
                break;
            case 2:
                titleView.setText(tabTitles[2]);
                break;
            case 3:
                titleView.setText(tabTitles[3]);
                break;
        }
    }

    private void initClickListeners() {
        // The back arrow finishes the page the same way as onBackPressed.
        findViewById(R.id.reslisttab_iv_back).setOnClickListener((v) ->finishPage());
        // The toolbar billing button logs an event before opening BillingActivity.
        findViewById(R.id.iv_billing).setOnClickListener(v -> {
            EventTracker.logEvent("Billing", "icons_toolbar", "", 0);

            Intent intent = new Intent(this, BillingActivity.class);
            startActivity(intent);
        });

    }

    private void initViews() {
        titleView = findViewById(R.id.reslist_tv_title);
        titleView.setText(tabTitles[0]);
        tabLayout = (TabLayout) findViewById(R.id.res_tabs);
        viewPager = (CanStopScrollViewPager) findViewById(R.id.reslist_vp);
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View v = View.inflate(this, R.layout.tab_item, null);
            TextView textView = v.findViewById(R.id.tab_text);
            textView.setText(tabTitles[i]);
            tab.setCustomView(v);
            // Only the first tab is added as selected, so the screen opens on position 0.
            if (i == 0) {
                tabLayout.addTab(tab, true);
            } else {
                tabLayout.addTab(tab, false);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab selection moves the pager and updates the title together.
                viewPager.setCurrentItem(tab.getPosition());
                updateTitle(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // fragmentType comes from the "param_name" extra, or stays -1 when that extra is absent.
        // It must be read in onCreate before initViews runs.
        // A recreated activity takes back the page that the fragment manager restored.
        ThemeBaseFragment iconfragment = (ThemeBaseFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.reslist_vp + ":0");
        // When nothing was restored, a new icon page is made with the fragmentType read in
        // onCreate.
        if (iconfragment == null) iconfragment = IconFragment.newInstance(false,fragmentType);
        // The listener is attached to both restored and new fragments, so onDataUpdated reaches
        // this activity either way.
        iconfragment.setDataListener(this);
        fragments.add(iconfragment);

        // Fragments are added before the adapter is set, so the pager's first getCount call
        // already sees them.
        ThemePagerAdapter pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        fragmentContainer = (RelativeLayout) findViewById(R.id.rl_fragment_container);

    }

    /**
     * Refreshes the page the pager currently shows, if that page allows refreshing. Any exception,
     * such as a position outside the list, is logged instead of thrown.
     */
    private void refreshCurrentFragment() {
        try {
            if (viewPager == null || fragments == null) {
                return;
            }
            currentIndex = viewPager.getCurrentItem();
            ThemeBaseFragment fragment = fragments.get(currentIndex);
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
                // Acts only on a change from offline to online; then every page reloads its data.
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
                    // Returns early while already offline. Otherwise every page pauses loading,
                    // and then the visible page refreshes.
                    if (!isNetConnected) {
                        return;
                    }
                    isNetConnected = false;
                    if (fragments != null && fragments.size() > 0) {
                        for (int i = 0; i < fragments.size(); i++) {
                            fragments.get(i).pauseLoading();
                        }
                    }
                    refreshCurrentFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // One receiver handles connectivity and both Wi-Fi actions; onDestroy unregisters it.
        registerReceiver(networkReceiver, filter);
    }

    private void registerThemeReceiver() {
        intentFilter.addAction("action_icon_change");
        intentFilter.addAction("action_wallpaper_change");
        themeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Icon and wallpaper change broadcasts are only logged here.
                Log.i("ThemeList:", intent.getAction());
            }
        };
        registerReceiver(themeReceiver, intentFilter);
    }

    private void unregisterThemeReceiver() {
        // Unregisters only when the receiver was created.
        if (themeReceiver != null) {
            unregisterReceiver(themeReceiver);
        }
    }

    @Override
    public void onDataUpdated() {
        // A fragment reporting new data hides the loading indicator.
        hideLoading();
    }

    /**
     * 选择单个图标
     */
    public void onIconSelected(final IconModel icon) {
        selectedIcon = icon;
        // Levels 0 and 1 open IconsActivity with the icon as a parcel. Level 2 logs a billing
        // event and opens BillingActivity. Any other level does nothing.
        switch (icon.getLocalLevel()) {
            case 0:
            case 1:
                Bundle b = new Bundle();
                b.putParcelable("iconModel", icon);
                openActivity(IconsActivity.class, b);
                break;
            case 2:
                EventTracker.logEvent("Billing", "icons_item", icon.getSeriesName(), 0);
                Intent intent = new Intent(this, BillingActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishPage rather than the default behaviour.
        finishPage();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout throws, the stack trace is printed and finishPage is called.
        try {
            setContentView(R.layout.activity_theme_list);
        } catch (Exception e) {
            e.printStackTrace();
            finishPage();
        }
        setStatusBar(R.color.mainbg, false);
        // The extras bundle may be null, so each key is checked on its own; missing keys keep the
        // defaults.
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("index")) {
            currentIndex = b.getInt("index");
        } else {
            currentIndex = 0;
        }

        if(b != null && b.containsKey("param_name")){
            fragmentType = b.getInt("param_name");
        }

        if(b != null && b.containsKey("fcm_icon") && b.getBoolean("fcm_icon")){
            EventTracker.logEvent("Firebase_msg", "fcm_icon_click","",0);
        }


        Logger.info("current page = " + currentIndex);

        Context context = AppConfig.getInstance().getContext();
        // The state is sampled before the receiver is registered, so the first broadcast is
        // compared against the real state.
        isNetConnected = NetworkUtils.isNetworkAvailable(context);
        // initViews runs before registerNetworkReceiver, so the fragment list is filled before any
        // network callback walks it.
        initViews();
        initClickListeners();
        registerNetworkReceiver();
        registerThemeReceiver();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers that onCreate registered.
        unregisterReceiver(networkReceiver);
        unregisterThemeReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the activity's fragments list directly, so its count and order follow that list.
     */
    private class ThemePagerAdapter extends FragmentPagerAdapter {
        public ThemePagerAdapter(FragmentManager fm) {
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
}
