/*
 * Shows emoji categories as tabs over a pager, with a fixed recent tab at position 0 followed by
 * one tab and one fragment per category fetched from the server. initTabs builds the recent tab,
 * its fragment and the pager adapter. The request callback then appends category fragments to the
 * same fragments list that the adapter reads. Picking an emoji in any fragment records it in the
 * EmojiStore and opens a share popup anchored on the root view. Listeners on the tabs and on the
 * pager keep the selected tab and the visible page in step. A banner ad loads alongside, and its
 * container is made visible only once an ad arrives.
 */
package com.bp.launcher.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bp.BpApplication;
import com.bp.ads.AdConfig;
import com.bp.display.EmojiStore;
import com.bp.display.SettingsManager;
import com.bp.download.EmojiListRequest;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.launcher.fragment.EmojiFragment;
import com.bp.launcher.model.ResponseModel;
import com.bp.launcher.widget.EmojiSharePopup;
import com.bp.model.EmojiType;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.net.http.image.ImageLoadManager;
import com.bp.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EMOJListActivity extends LauncherBaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private EmojiPagerAdapter pagerAdapter;
    private EmojiStore emojiStore;
    /**
     * Backs EmojiPagerAdapter: index 0 is always the recent fragment, and index i+1 holds the
     * category at index i of the server list, matching the tab positions.
     */
    private List<EmojiFragment> fragments = new ArrayList<>();
    private View rootView;
    private EmojiSharePopup emojiPopup;
    private LinearLayout adLayout;
    /**
     * Refreshed whenever an emoji is picked in a category tab, so the recent list shows the new
     * entry.
     */
    private EmojiFragment recentFragment;
    /**
     * Read from SettingsManager in onCreate; when true, initTabs sets the root view to GONE.
     */
    private boolean hideRootView = false;

    // tab position to select initially; position 0 is the "recent" tab
    private int selectedIndex = 1;
    /**
     * Category id from the launching intent's param_name extra, or -1 when the extra is absent;
     * the category whose id equals it becomes the initially selected tab.
     */
    private int initialEmojiId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emojiStore = EmojiStore.getInstance();

        hideRootView = SettingsManager.getInstance().isLoadInterAdEmoji();
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("param_name")) {
            initialEmojiId = extras.getInt("param_name");
        }
        setContentView(R.layout.activity_emojlist);
        setStatusBar(R.color.white, true);
        // initTabs must run before loadEmojiTabs, because the callback uses tabLayout,
        // pagerAdapter and recentFragment and appends its fragments after the recent fragment at
        // index 0.
        initTabs();
        loadEmojiTabs();
        initAdView();
    }

    private void loadEmojiTabs() {
        new EmojiListRequest().loadEmojiTypes(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug("emoji :" + response);
                ResponseModel responseModel = new ResponseModel();
                // If a key is missing or the text is not JSON, parsing stops at that key and the
                // remaining fields keep their defaults; the success check below then decides
                // whether the page closes.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    responseModel.code = jsonObject.getInt("code");
                    responseModel.msg = jsonObject.getString("msg");
                    responseModel.result = jsonObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (responseModel.success()) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<EmojiType> type, so
                    // Gson builds EmojiType elements rather than maps.
                    Type type = new TypeToken<List<EmojiType>>() {

                    }.getType();
                    List<EmojiType> emojiTypes = gson.fromJson(responseModel.result, type);
                    if (emojiTypes != null && emojiTypes.size() != 0) {
                        for (int i = 0; i < emojiTypes.size(); i++) {
                            EmojiType emojiType = emojiTypes.get(i);
                            // The index shifts by one because tab and page 0 belong to the recent
                            // tab, so a match at i = 2 gives selectedIndex 3.
                            if (emojiType.id == initialEmojiId) {
                                selectedIndex = i + 1;
                            }
                            TabLayout.Tab tab = tabLayout.newTab();
                            View view = View.inflate(EMOJListActivity.this, R.layout.item_emoji_tab, null);
                            ImageView imageView = (ImageView) view.findViewById(R.id.iv_tab_emoji);
                            ImageLoadManager.getInstance().loadImageWithPlaceholder(EMOJListActivity.this, emojiType.resourcePath, imageView, R.drawable.emoji_default, R.drawable.emoji_default, true);
                            EmojiFragment emojiFragment = EmojiFragment.newInstance(emojiType.id);
                            emojiFragment.setOnEmojiSelectedListener(new EmojiFragment.OnEmojiSelectedListener() {
                                @Override
                                public void onEmojiSelected(EmojiType emojiType) {
                                    emojiStore.addRecent(emojiType);
                                    recentFragment.refreshList();
                                    showEmojiPopup(emojiType);
                                }
                            });
                            fragments.add(emojiFragment);
                            tab.setCustomView(view);
                            // Tabs are inserted at i + 1, after the recent tab, but selectedIndex
                            // can change mid-loop; with a match at i = 2, tab 0 is added selected
                            // at position 1 while selectedIndex is still 1, then tab 2 is added
                            // selected at position 3 and ends up selected.
                            if (i == selectedIndex - 1) {
                                tabLayout.addTab(tab, selectedIndex, true);
                            } else {
                                tabLayout.addTab(tab, i + 1, false);
                            }
                        }
                        // Lets the pager pick up the larger fragment count after the loop has
                        // appended the category fragments.
                        pagerAdapter.notifyDataSetChanged();
                        // A tab click moves the pager, and the page listener below selects the
                        // matching tab back; selecting a tab that is already selected only reaches
                        // the empty onTabReselected, so the two listeners do not loop.
                        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                viewPager.setCurrentItem(tab.getPosition());
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });
                        // This jump runs before the page listener is registered, so the initial
                        // selection logs no click event.
                        viewPager.setCurrentItem(selectedIndex);
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                TabLayout.Tab tab = tabLayout.getTabAt(position);
                                if (tab != null) {
                                    tab.select();
                                }
                                String title = null;
                                if (position == 0) {
                                    title = "recent";
                                } else {
                                    // Pages are offset by one from emojiTypes because page 0 is
                                    // the recent tab; a null entry leaves the tracked title null.
                                    EmojiType emojiType = emojiTypes.get(position-1);
                                    if (emojiType != null) {
                                        title = "" + emojiType.title;
                                    }
                                }
                                EventTracker.logEvent("L_Emoji_Store", "Emoji_List_Click", title, 0L);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });

                    } else {
                        // An empty or null list closes the page, as do a non-success response and
                        // a request failure below.
                        finishPage();
                    }
                } else {
                    finishPage();
                }
            }

            @Override
            public void onFailure() {
                finishPage();
            }
        });
    }

    private void initTabs() {
        rootView = findViewById(R.id.root_view);
        if (hideRootView) {
            rootView.setVisibility(View.GONE);
        }
        tabLayout = (TabLayout) findViewById(R.id.emoji_tabs);
        TabLayout.Tab tab = tabLayout.newTab();
        View recentTabView = View.inflate(this, R.layout.item_emoji_recent_tab, null);
        ImageView iconView = (ImageView) recentTabView.findViewById(R.id.iv_tab_emoji);
        iconView.setImageResource(R.drawable.emoji_recent);
        // Passes -1 as the category id; this fragment is filled from the store's recent list
        // rather than from a category.
        recentFragment = EmojiFragment.newInstance(-1);
        // Unlike the category listeners, this one does not call refreshList on the recent
        // fragment.
        recentFragment.setOnEmojiSelectedListener(new EmojiFragment.OnEmojiSelectedListener() {
            @Override
            public void onEmojiSelected(EmojiType emojiType) {
                emojiStore.addRecent(emojiType);
                showEmojiPopup(emojiType);
            }
        });
        recentFragment.setEmojiTypes(emojiStore.getRecentList());
        fragments.add(recentFragment);
        tab.setCustomView(recentTabView);
        // Added unselected at position 0; the category tabs are inserted after it once the request
        // returns.
        tabLayout.addTab(tab, 0, false);

        viewPager = (ViewPager) findViewById(R.id.emoji_vp);
        pagerAdapter = new EmojiPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * Builds a banner AdView with the application context inside main_ad_layout; ll_ad keeps the
     * visibility the layout gives it until onAdLoaded makes it visible.
     */
    private void initAdView() {
        adLayout = (LinearLayout) findViewById(R.id.ll_ad);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_ad_layout);
        AdView adView = new AdView(BpApplication.getContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        String adUnitId = getString(R.string.banner_ad_id);
        AdConfig.registerAdUnit(adUnitId, 3);
        adView.setAdUnitId(adUnitId);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        frameLayout.addView(adView, layoutParams);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLayout.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);
    }

    private void showEmojiPopup(EmojiType emojiType) {
        // A new popup is created for every pick, and the field keeps only the latest one, which
        // onBackPressed checks.
        emojiPopup = new EmojiSharePopup(this, emojiType);
        emojiPopup.showPopup(rootView);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share popup; the activity closes only when none is showing.
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismissPopup();
        } else {
            super.onBackPressed();
            finishPage();
        }
    }

    /**
     * Pages are served by position straight from the shared fragments list, so index i here must
     * stay aligned with tab position i.
     */
    private class EmojiPagerAdapter extends FragmentPagerAdapter {

        public EmojiPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the store is released, empty message MSG_EMOJI_CLOSED is posted to the home
        // activity's handler with a 1000 ms delay, but only when AppUtils.isNotLauncherProcess
        // returns false and both the home activity and its handler are non-null.
        emojiStore.release();
        if (!AppUtils.isNotLauncherProcess(BpApplication.getInstance()) &&
                AppUtils.isNotNull(BpApplication.getHomeActivity()) &&
                AppUtils.isNotNull(BpApplication.getHomeActivity().getMainHandler())) {
            BpApplication.getHomeActivity().getMainHandler().sendEmptyMessageDelayed(HomeActivity.MSG_EMOJI_CLOSED, 1000L);
        }
    }
}
