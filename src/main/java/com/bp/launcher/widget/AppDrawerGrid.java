/*
 * Builds the searchable drawer panel from one inflated layout. It holds a horizontal row of
 * recommended games, a native ad slot, a row asking to set the default launcher, a store button,
 * an alphabetic app list with a letter sidebar, and a search box. Typing or tapping search swaps
 * the grid container for a filtered list, and hideSearch swaps it back; the searching flag and the
 * two visibilities change together only in those two methods. App manager listeners rebuild the
 * search items and the alphabetic list when apps reload. AppDrawerController calls refreshList and
 * loadNativeAd after constructing it.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.ads.AdLoader;
import com.bp.display.SettingsManager;
import com.bp.display.UiUtils;
import com.bp.core.config.AppConfig;
import com.bp.core.listener.AppListener;
import com.bp.launcher.adapter.AppDrawerListAdapter;
import com.bp.launcher.adapter.AppGameAdatper;
import com.bp.launcher.model.App;
import com.bp.launcher.viewutils.AppListItem;
import com.bp.launcher.model.RecommendGameModel;
import com.bp.recommend.RecommendGameCache;
import com.bp.recommend.RecommendGameCallback;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.Logger;
import com.bp.util.NetworkUtils;
import com.bp.widget.AdClickViewContainer;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import live.wallpaper.t910000536.R;

public class AppDrawerGrid extends FrameLayout {
    private View root;
    private final RecyclerView gameList;
    private final LinearLayoutManager gameLayoutManager;
    private final AppGameAdatper gameAdapter;
    private AppBarLayout appBar;
    private View setLauncherRow;
    private RelativeLayout nativeAdContainer;
    private UnifiedNativeAd nativeAd;
    /**
     * Time in milliseconds of the last successful ad load; only the ad callback assigns it.
     */
    private long lastAdTime;
    private ImageView storeButton;
    private View gridContainer;
    private RecyclerView searchList;
    private FastItemAdapter<AppListItem> searchAdapter;
    /**
     * True while the search list is showing in place of the grid container. The search watcher and
     * search button read it to choose between opening search and only refiltering.
     */
    public boolean searching = false;
    private AppCompatEditText searchInput;
    private LinearLayout adLayout;
    private FrameLayout mainAdLayout;

    private Context context;

    private ImageView searchButton;

    public RecyclerView appList;
    public LetterSideBar letterBar;
    public AppDrawerListAdapter listAdapter;
    private LinearLayoutManager listLayoutManager;

    public AppDrawerGrid(Context context) {
        super(context);
        this.searchAdapter = new FastItemAdapter<>();
        this.context = context;
        // Inflated without attaching, so the views can be wired up before root is added to this
        // layout.
        root = LayoutInflater.from(getContext()).inflate(R.layout.view_app_drawer_grid, this, false);
        nativeAdContainer = root.findViewById(R.id.rl_native_ad_container);
        gameList = root.findViewById(R.id.rv_app_game);
        // Horizontal, so the recommended games scroll sideways in a single row.
        gameLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        gameList.setLayoutManager(gameLayoutManager);
        gameList.addItemDecoration(new DividerVerticalLeft(15.0F));
        gameAdapter = new AppGameAdatper();
        gameList.setAdapter(gameAdapter);
        // Games reach the adapter through the callback; on failure the adapter is left as it was.
        RecommendGameCache.getInstance().loadGames(new RecommendGameCallback<RecommendGameModel>() {
            @Override
            public void onLoaded(List<RecommendGameModel> games) {
                gameAdapter.setGames(games);
            }

            @Override
            public void onFailed() {
            }
        });

        appBar = root.findViewById(R.id.app_bar);
        setLauncherRow = root.findViewById(R.id.rl_launcher_set);
        TextView intro = (TextView) root.findViewById(R.id.tv_set_launcher);
        // Fills the placeholder in the set-launcher string with the app name resource.
        intro.setText(String.format(BpApplication.getContext().getString(R.string.app_list_set_launcher), BpApplication.getContext().getString(org.cocos2dx.lib.R.string.app_name)));
        setLauncherRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap with the device maker and model and records that the default
                // launcher was requested. It opens the default-apps settings only when a home
                // activity exists.
                EventTracker.logEvent("L_APP_SEARCH", "Default_Click", Build.MANUFACTURER + ":" + Build.MODEL, 0L);
                SettingsManager.getInstance().setDefaultLauncherRequested(true);
                if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
                    AppUtils.openDefaultAppsSettings(BpApplication.getHomeActivity());
                }
            }
        });

        setupPlaceholder();
        addView(root);

        storeButton = root.findViewById(R.id.iv_search_store);
        storeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent("L_APP_SEARCH", "Store_Click", null, 0L);
                // Without a home activity the tap is only logged; otherwise the store search opens
                // and the drawer closes.
                if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
                    BpApplication.getHomeActivity().openStoreSearch();
                    BpApplication.getHomeActivity().closeDrawer();
                }
            }
        });

        gridContainer = root.findViewById(R.id.rl_app_grid);
        searchList = root.findViewById(R.id.app_grid_rv_search);
        searchInput = root.findViewById(R.id.app_grid_search_et);
        // root has already been added as a child, so looking up from this layout also finds views
        // inside it.
        adLayout = (LinearLayout) findViewById(R.id.ll_ad);
        mainAdLayout = (FrameLayout) findViewById(R.id.main_ad_layout);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first change opens search mode; every change then refilters the list with
                // the full current text.
                if (!searching) {
                    showSearch();
                }
                searchAdapter.filter(s);
            }

            @Override public void afterTextChanged(Editable s) { }
        });

        searchButton = root.findViewById(R.id.app_grid_iv_search);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Outside search the tap focuses the box. Inside search it clears the text, and
                // the watcher then refilters with an empty constraint, which shows every app
                // again. Both paths then make sure search mode is showing.
                if (!searching) {
                    searchInput.requestFocus();
                } else {
                    if (searchInput.getText() != null) {
                        searchInput.getText().clear();
                    }
                }
                showSearch();
            }
        });

        // Seeds the search list with the apps already known, then keeps it current through an app
        // listener.
        setSearchItems(AppConfig.getAppManager().getAllApps());
        AppConfig.getAppManager().addAppListener(new AppListener() {
            @Override public boolean onAppsLoaded(List<App> apps) {
                // The old items are cleared first. When the hidden-apps search setting is on, the
                // delivered list is replaced by the one getApps returns with its flag set to true.
                searchAdapter.clear();
                if (AppConfig.getSettings().isSearchBarShowHiddenApps()) {
                    apps = AppConfig.getAppManager().getApps(getContext(), true);
                }
                setSearchItems(apps);
                return false;
            }
        });

        searchAdapter.getItemFilter().withFilterPredicate(new com.mikepenz.fastadapter.IItemAdapter.Predicate<AppListItem>() {
            @Override public boolean filter(AppListItem item, CharSequence constraint) {
                // An empty constraint matches everything. Otherwise the match is a
                // case-insensitive substring test on the label, so "ma" matches "Camera".
                if (constraint.length() == 0) {
                    return true;
                }
                String lowerCase = constraint.toString().toLowerCase();

                if (item.label.toLowerCase().contains(lowerCase))
                    return true;

                return false;
            }
        });

        // listLayoutManager belongs to appList in setupList. searchList gets its own
        // manager because one LayoutManager cannot be attached to two RecyclerViews.
        listLayoutManager = new LinearLayoutManager(this.getContext());
        listLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchList.setLayoutManager(new LinearLayoutManager(context));
        searchList.setAdapter(searchAdapter);
        setupList(root);
    }

    private void setupList(View root) {
        appList = root.findViewById(R.id.app_search_content);
        // Posted so the height is logged after the list has been laid out.
        appList.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("_recyclerView height : " + appList.getHeight());
            }
        });
        letterBar = root.findViewById(R.id.app_drawer_letterbar);
        listAdapter = new AppDrawerListAdapter(this.getContext());
        letterBar.setOnLetterTouchListener(new LetterSideBar.OnLetterTouchListener() {
            @Override
            public void onLetterTouch(CharSequence letter, boolean touching, int position) {
                // The letter is trimmed before lookup. A negative index means there is no section
                // for that letter, so the list does not scroll.
                int sectionIndex = listAdapter.getLetterPosition(letter.toString().trim());
                if (sectionIndex >= 0) {
                    appList.scrollToPosition(sectionIndex);
                }
            }
        });
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        } else {
            setLandscapeLayout();
        }


        appList.setAdapter(listAdapter);
        appList.setLayoutManager(listLayoutManager);
        appList.setDrawingCacheEnabled(true);

        appList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first visible adapter position is used directly as an index into the
                // adapter's key list, guarded at both ends. Only keys of exactly one character
                // move the sidebar highlight, so longer keys leave it unchanged.
                int firstVisibleItem = listLayoutManager.findFirstVisibleItemPosition();
                List<String> sectionNames = listAdapter.getKeys();
                if (sectionNames != null && firstVisibleItem >= 0 && firstVisibleItem < sectionNames.size()) {
                    String sectionName = sectionNames.get(firstVisibleItem);
                    if (sectionName.length() == 1) {
                        letterBar.setCurrentLetter(sectionName);
                        Logger.debug("app search letter = " + sectionName);
                    }
                }
            }
        });
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the setup below runs once, after the first layout
                // has given this view its width.
                AppDrawerGrid.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Static, so every instance shares the last recorded width and the 20 dp spacing.
                gridWidth = getWidth();
                gridSpacing = UiUtils.dpToPx(20.0F);
                // This listener is registered only after the first layout. It clears the adapter's
                // section map before calling refreshList, which loads data only when the adapter
                // reports zero items.
                AppConfig.getAppManager().addAppListener(new AppListener() {
                    @Override
                    public boolean onAppsLoaded(List<App> apps) {
                        Map<String, List<App>> sections = listAdapter.getSections();
                        if (sections != null) {
                            sections.clear();
                        }
                        refreshList();
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Builds one item per non-null app, with white labels, icon size 50, padding 8 and no
     * background. When the icon-above-label setting is on, labels are centered and content sits at
     * the top. When it is off, labels are centered vertically and content is aligned to the start.
     */
    private void setSearchItems(List<App> apps) {
        List<AppListItem> appItems = new ArrayList<>();

        try {
            for (int i = 0; i < apps.size(); i++) {
                final App app = apps.get(i);
                if (app != null) {
                    AppListItem appItem = new AppListItem(app);
                    appItem.setIconSize(getContext(), 50);
                    appItem.setTextColor(Color.WHITE);
                    appItem.setIconPadding(getContext(), 8);
                    appItem.setShowBackground(false);
                    appItem.setLabelGravity(AppConfig.getSettings().isIconAboveLabel() ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
                    appItem.setContentGravity(AppConfig.getSettings().isIconAboveLabel() ? Gravity.TOP : Gravity.START);

                    appItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Search is closed before the app menu opens. If the launch listener
                            // throws, the error is logged and the menu stays open.
                            hideSearch();
                            UiUtils.showAppMenu(v.getContext(), app, null);
                            try {
                                if (AppUtils.isNotNull(BpApplication.getHomeActivity()) && AppUtils.isNotNull(BpApplication.getHomeActivity().getAppLaunchListener())) {
                                    BpApplication.getHomeActivity().getAppLaunchListener().onAppLaunched(app);
                                }
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                    });
                    appItems.add(appItem);
                }
            }
            // The list is replaced only after every item is built. If building throws, the adapter
            // keeps its previous items, and after the listener's clear that means it stays empty.
            searchAdapter.setNewList(appItems);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void showSearch() {
        // Logged on every call, including repeated taps of the search button while search is
        // already open.
        EventTracker.logEvent("L_DeskTop", "App_Search_Click", AppUtils.getContextPackageName(BpApplication.getContext()), 0L);
        searching = true;
        searchList.setVisibility(VISIBLE);
        gridContainer.setVisibility(GONE);
    }

    public void hideSearch() {
        // The text is cleared while searching is still true, so the watcher only refilters to the
        // full list and does not call showSearch. Setting the flag to false first would reopen
        // search.
        searchInput.clearFocus();
        if (searchInput.getText() != null) {
            searchInput.getText().clear();
        }
        searching = false;
        searchList.setVisibility(GONE);
        gridContainer.setVisibility(VISIBLE);
    }

    public void setupPlaceholder() {
    }

    /**
     * Does nothing without a context. When the network is down it empties and hides the ad slot.
     * It requests an ad only while nativeAd is null, so after one success later calls do nothing.
     */
    public void loadNativeAd() {
        if (context == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            nativeAdContainer.removeAllViews();
            nativeAdContainer.setVisibility(GONE);
            return;
        }
        if (nativeAd == null) {
            AdLoader.loadNativeAd(this.context, AppUtils.getNativeAdUnitId(R.string.google_native_appsearch_id),
                    new AdLoader.AdLoadListener() {
                        @Override
                        public void onFailedToLoad(int errorCode) {
                            // A failed load empties and hides the slot, and nativeAd stays null,
                            // so a later call tries again.
                            Logger.debug("google native ad load error:" + errorCode);
                            nativeAdContainer.removeAllViews();
                            nativeAdContainer.setVisibility(GONE);
                        }

                        @Override
                        public void onNativeAdLoaded(UnifiedNativeAd ad) {
                            lastAdTime = System.currentTimeMillis();
                            nativeAd = ad;
                            // Inflated against the container but not attached, which gives it the
                            // RelativeLayout parameters that the centering rule below relies on.
                            UnifiedNativeAdView adView = (UnifiedNativeAdView)
                                    LayoutInflater.from(context)
                                            .inflate(R.layout.layout_google_native_ad_small1, nativeAdContainer, false);
                            AdClickViewContainer adClickContaner = (AdClickViewContainer) adView.findViewById(R.id.rl_ad_home);
                            TextView headerView = (TextView) adView.findViewById(R.id.native_ad_title);
                            TextView sponsoredView = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
                            View callToAction = adView.findViewById(R.id.native_ad_call_to_action);
                            TextView callToActionText = adView.findViewById(R.id.native_ad_call_text);
                            MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);

                            // Set the media view. Media content will be automatically populated.
                            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
                            // Set other ad assets.
                            headerView.setText(ad.getHeadline());
                            sponsoredView.setText(ad.getAdvertiser());


                            // The call-to-action button is shown and made a click target only when
                            // the ad has a non-empty caption.
                            String caption = ad.getCallToAction();
                            if (!TextUtils.isEmpty(caption)) {
                                callToAction.setVisibility(VISIBLE);
                                callToActionText.setText(caption);
                                adClickContaner.addClickView(callToAction);
                            }
                            // Headline, advertiser and media are always click targets. The
                            // container that collects them is the view given to the SDK as the
                            // call-to-action view.
                            adClickContaner.addClickView(headerView);
                            adClickContaner.addClickView(sponsoredView);
                            adClickContaner.addClickView(mediaView);

                            adView.setMediaView(mediaView);
                            adView.setCallToActionView(adClickContaner);


                            // This method tells the Google Mobile Ads SDK that you have finished populating your
                            // native ad view with this native ad.
                            adView.setNativeAd(ad);
                            // Any previous ad view is removed, so the slot holds just this one.
                            nativeAdContainer.removeAllViews();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            adView.setLayoutParams(layoutParams);
                            nativeAdContainer.addView(adView);
                            nativeAdContainer.setVisibility(VISIBLE);
                        }
                    });
        }
    }

    /**
     * Written by the first global layout of a grid and zero until then.
     */
    public static int gridWidth;
    public static int gridSpacing;


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (apps == null || listLayoutManager == null) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        }

        super.onConfigurationChanged(newConfig);
    }

    private void setLandscapeLayout() {
    }

    private void setPortraitLayout() {
    }

    private static List<App> apps;

    /**
     * Loads only while the adapter is empty, so calling it again while data is present does
     * nothing. A null or empty grouping leaves the list untouched.
     */
    public void refreshList() {
        if (listAdapter.getItemCount() == 0) {
            Logger.debug("app drawer : data change 1");
            Map<String, List<App>> groupedApps = AppConfig.getAppManager().getGroupedApps(getContext(), false);
            if (groupedApps != null && !groupedApps.isEmpty()) {
                Logger.debug("app drawer : data change 2");
                listAdapter.setData(groupedApps, false);
                listAdapter.notifyDataSetChanged();
                Logger.debug("app drawer : data change 3");
            }
        }
    }

    /**
     * Supplies the scrollbar's index character for a position, read from the static apps list.
     */
    public static class AppDrawerGridAdapter extends FastItemAdapter<AppListItem> implements INameableAdapter {
        @Override
        public Character getCharacterForElement(int position) {
            // A missing list, a position past the end, a null app or an empty label each give '#'.
            // Otherwise the label's first character is returned without any change of case.
            if (apps == null || position >= apps.size() || apps.get(position) == null || apps.get(position).getLabel().length() <= 0) {
                return '#';
            }
            return Character.valueOf(apps.get(position).getLabel().charAt(0));
        }
    }
}
