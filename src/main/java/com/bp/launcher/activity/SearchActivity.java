/*
 * Runs the launcher's search screen: a home view with a horizontal row of recommended games, a row
 * of recent apps followed by two fixed entries, and a native ad, plus a text field that swaps the
 * home view for a filtered list of installed apps while it holds text. onCreate builds the views,
 * then the search list, then starts the game and ad loads, which write into views the first step
 * created. The search button hands the trimmed text to a web search activity, and the game buttons
 * open GameActivity with a "url" extra.
 */
package com.bp.launcher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.ads.AdLoader;
import com.bp.core.config.AppConfig;
import com.bp.display.IconUtils;
import com.bp.display.SettingsManager;
import com.bp.display.UiUtils;
import com.bp.launcher.adapter.GameAdapter;
import com.bp.launcher.adapter.RvReceentAppAdapter;
import com.bp.launcher.model.App;
import com.bp.launcher.model.RecommendGameModel;
import com.bp.launcher.viewutils.AppListItem;
import com.bp.launcher.widget.DividerVerticalLeft;
import com.bp.launcher.widget.DividerVerticalLeftWithEnd;
import com.bp.recommend.RecommendGameCache;
import com.bp.recommend.RecommendGameCallback;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.Logger;
import com.bp.widget.AdClickViewContainer;
import com.bp.widget.RoundImageView1;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.IItemAdapter;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class SearchActivity extends LauncherBaseActivity implements View.OnClickListener {

    private EditText searchEditText;

    private RecyclerView gameRecyclerView;
    private RvReceentAppAdapter recentAppAdapter;
    /**
     * Recent apps come first and the game and store entries are appended after them, so those two
     * are always last in the row.
     */
    private List<App> appList = new ArrayList<>();
    /**
     * Stays null when the home activity or its recent-app manager is unavailable, and the row then
     * shows only the two fixed entries.
     */
    private List<App> recentApps;
    private RecyclerView searchResultView;
    /**
     * Created with the field so the filter predicate and items can be attached to it in
     * initSearchResults.
     */
    private FastItemAdapter<AppListItem> searchResultAdapter = new FastItemAdapter();

    private View homeRootView;
    private RecyclerView appRecyclerView;
    private GameAdapter gameAdapter;
    private RelativeLayout adContainer;

    /**
     * Kept only so onDestroy can release the last loaded ad.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * Hides the result list and shows the home view; the text watcher, the search button and each
     * result click all use it to return to the home layout.
     */
    private void showHomeView() {
        if (searchResultView.getVisibility() == View.VISIBLE) {
            searchResultView.setVisibility(View.GONE);
        }
        homeRootView.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after setContentView because it looks up rv_search; it fills the list once, so apps
     * installed later do not appear until the activity is recreated.
     */
    private void initSearchResults() {
        searchResultView = (RecyclerView) findViewById(R.id.rv_search);

        searchResultView.setAdapter(searchResultAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        searchResultView.setLayoutManager(layoutManager);

        // Case-insensitive match of the typed text against the app label
        searchResultAdapter.getItemFilter().withFilterPredicate(new IItemAdapter.Predicate<AppListItem>() {
            @Override
            public boolean filter(AppListItem item, CharSequence constraint) {
                // An empty constraint keeps every item, so clearing the field restores the full
                // list.
                if (constraint.length() == 0) {
                    return true;
                }
                // Both sides are lower-cased, so typing "CAM" gives "cam", which is contained in
                // "camera" and keeps an item labelled "Camera".
                String filterPattern = constraint.toString().toLowerCase();
                String label = item.label.toLowerCase();
                if (label.contains(filterPattern)) {
                    return true;
                }
                return false;
            }
        });


        List<App> apps = new ArrayList<>();
        // If the app manager throws, the method returns before set() and the search list stays
        // empty while the rest of the screen works.
        try {
            apps.addAll(AppConfig.getAppManager().getAllApps());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        List<AppListItem> items = new ArrayList<>();
        for (App app : apps) {
            // Null entries are skipped so AppListItem is never built from a null app.
            if (app == null) {
                continue;
            }
            // Each row is styled for the vertical list: white text with no background, aligned to
            // the start.
            AppListItem item = new AppListItem(app);
            item.setIconSize(this, 50);
            item.setTextColor(Color.WHITE);
            item.setIconPadding(this, 8);
            item.setShowBackground(false);
            item.setTextSize(16);
            item.setContentGravity(Gravity.START);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launches the app, drops back to the home view and records the app in the
                    // home activity's recent list when that activity and its manager exist;
                    // failures there are only logged.
                    UiUtils.startActivitySafely(UiUtils.buildLaunchIntent(app));
                    showHomeView();
                    try {
                        if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
                            if (AppUtils.isNotNull(BpApplication.getHomeActivity().getRecentAppManager())) {
                                BpApplication.getHomeActivity().getRecentAppManager().addRecentApp(app);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            });
            items.add(item);
        }
        Logger.debug("search home: item size = " + items.size());
        searchResultAdapter.set(items);
    }


    /**
     * Must run before initSearchResults and the ad load: it sets homeRootView and adContainer,
     * which showHomeView and onNativeAdLoaded use.
     */
    private void initViews() {
        homeRootView = findViewById(R.id.root_view);
        adContainer = (RelativeLayout) findViewById(R.id.frame_ad_container);

        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.iv_search_store).setOnClickListener(this);
        findViewById(R.id.iv_game_more).setOnClickListener(this);
        gameRecyclerView = (RecyclerView) findViewById(R.id.rv_game);
        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        gameAdapter = new GameAdapter();
        DividerVerticalLeftWithEnd divider = new DividerVerticalLeftWithEnd(23, 13);

        gameRecyclerView.setLayoutManager(llm);
        gameRecyclerView.setAdapter(gameAdapter);
        gameRecyclerView.addItemDecoration(divider);
        gameAdapter.setOnGameClickListener(new GameAdapter.OnGameClickListener() {
            @Override
            public void onItemClick(RecommendGameModel model) {
                // A null model is ignored; otherwise the click is logged with the resource id and
                // the game's play URL is passed to GameActivity as "url".
                if (model != null) {
                    EventTracker.logEvent("L_SEARCH", "Game_Click", model.resourceId + "", 0);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", model.playUrl);
                    openActivity(GameActivity.class, bundle);
                }
            }
        });


        appRecyclerView = (RecyclerView) findViewById(R.id.rv_app);
        LinearLayoutManager llm1 = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        DividerVerticalLeft divider2 = new DividerVerticalLeft(29.0F);
        // Any exception while reading recent apps is logged and leaves recentApps as it was, so
        // the row can still be built.
        try {
            if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
                if (AppUtils.isNotNull(BpApplication.getHomeActivity().getRecentAppManager())) {
                    recentApps = BpApplication.getHomeActivity().getRecentAppManager().getRecentApps();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        // Two synthetic entries with icons loaded from files; they exist only to fill the app row.
        App game = new App();
        game.setIcon(IconUtils.loadIconFile("_41.png"));
        game._label = getResources().getString(R.string.widget_game);
        game._packageName = "com.lwp.game";
        App store = new App();
        store._label = getResources().getString(R.string.widget_store);
        store._packageName = "com.lwp.theme";
        store.setIcon(IconUtils.loadIconFile("_theme.png"));

        if (recentApps != null && recentApps.size() > 0) {
            appList.addAll(recentApps);
        }

        appList.add(game);
        appList.add(store);

        // The adapter is given appList after it is fully built, so its contents are fixed when it
        // is set.
        recentAppAdapter = new RvReceentAppAdapter(appList);
        appRecyclerView.setAdapter(recentAppAdapter);
        appRecyclerView.setLayoutManager(llm1);
        appRecyclerView.addItemDecoration(divider2);


        searchEditText = (EditText) findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The choice uses the field's current text, so any non-empty input shows the
                // results and deleting the last character returns to the home view.
                if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                    showSearchResults();
                } else {
                    showHomeView();
                }
                // Filtering runs on every change, including the empty one that resets the list.
                searchResultAdapter.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The counterpart of showHomeView: it shows the result list and hides the home view.
     */
    private void showSearchResults() {
        if (searchResultView.getVisibility() == View.GONE) {
            searchResultView.setVisibility(View.VISIBLE);
        }
        homeRootView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling and then the base class's finishPage.
        super.onBackPressed();
        finishPage();
    }

    /**
     * Starts the system web search for the query in a new task and passes on any "app_data" bundle
     * this activity was started with.
     */
    public void startWebSearch(String query) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("query", query);
        Bundle appSearchData = getIntent().getBundleExtra("app_data");
        if (appSearchData != null) {
            intent.putExtra("app_data", appSearchData);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_store:
                EventTracker.logEvent("L_SEARCH", "Store_Click", null, 0);
                openActivity(ThemeListActivity.class);
                break;
            case R.id.iv_search:
                // The home view is restored before the query is checked, so a press always leaves
                // the result list.
                showHomeView();
                EventTracker.logEvent("L_SEARCH", "Search_Click", null, 0);
                String query = searchEditText.getText().toString().trim();
                searchEditText.clearFocus();

                // Text that is only spaces trims to empty, so "   " starts no search.
                if (TextUtils.isEmpty(query)) {
                    return;
                }
                // startActivity throws if no activity handles web search; the error is logged and,
                // because setText comes after it, the typed text is kept.
                try {
                    startWebSearch(query);
                    searchEditText.setText("");
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;

            case R.id.iv_game_more:
                EventTracker.logEvent("L_SEARCH", "Game_Click", "" + 0, 0);
                String url = SettingsManager.getInstance().getLauncherGameUrl();
                // An empty configured URL falls back to a fixed one, so the button always opens
                // GameActivity.
                if (TextUtils.isEmpty(url)) {
                    url = "https://games.example/random/aha0426";
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                openActivity(GameActivity.class, bundle);
                break;
        }
    }

    /**
     * Failure is ignored and the game row keeps whatever the adapter already holds; a successful
     * load replaces the adapter's games.
     */
    public void loadRecommendGames() {
        RecommendGameCache.getInstance().loadGames(new RecommendGameCallback<RecommendGameModel>() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onLoaded(List<RecommendGameModel> games) {
                Logger.debug("search activity : load game = " + games.size());
                gameAdapter.setGames(games);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews and initSearchResults look up their views.
        setContentView(R.layout.activity_search);
        setStatusBar(R.color.search_bg, false);

        initViews();
        initSearchResults();

        loadRecommendGames();

        loadNativeAd();
    }

    /**
     * On a load failure nothing changes and the ad container is left as it is.
     */
    public void loadNativeAd() {
        AdLoader.loadNativeAd(this, AppUtils.getNativeAdUnitId(R.string.google_native_search_id), new AdLoader.AdLoadListener() {
            @Override
            public void onFailedToLoad(int errorCode) {

            }

            @Override
            public void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Stored in the field so onDestroy can destroy it.
                SearchActivity.this.nativeAd = nativeAd;
                // Inflated with adContainer as parent but not attached, so it gets
                // RelativeLayout.LayoutParams, which the cast further down relies on.
                UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.layout_google_native_ad_mid3, adContainer, false);

                AdClickViewContainer adClickViewLayout = nativeAdView.findViewById(R.id.rl_ad_home);
                AppCompatImageView iconView = (RoundImageView1) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView titleTextView = nativeAdView.findViewById(R.id.native_ad_title);

                TextView sponsoredTextView = nativeAdView.findViewById(R.id.native_ad_sponsored_label);

                View callToActionButton = nativeAdView.findViewById(R.id.native_ad_call_to_action);
                TextView callToActionTextView = (TextView) nativeAdView.findViewById(R.id.native_ad_call_text);

                MediaView mediaView = nativeAdView.findViewById(R.id.native_ad_media);
                mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);

                // Ads without an icon get a default drawable, so the icon view is never left
                // empty.
                if (nativeAd.getIcon() != null) {
                    iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
                } else {
                    iconView.setImageResource(R.drawable.bpic_google_nativead_default_icon);
                }
                titleTextView.setText(nativeAd.getHeadline());
                sponsoredTextView.setText(nativeAd.getAdvertiser());

                String ctaTextStr = nativeAd.getCallToAction();
                // The call-to-action button is shown and made clickable only when the ad supplies
                // non-empty text.
                if (!TextUtils.isEmpty(ctaTextStr)) {
                    callToActionButton.setVisibility(View.VISIBLE);
                    callToActionTextView.setText(ctaTextStr);
                    adClickViewLayout.addClickView(callToActionButton);
                }

                // Icon, title, advertiser label and media are always added as click views, whether
                // or not there is a call-to-action.
                adClickViewLayout.addClickView(iconView);
                adClickViewLayout.addClickView(titleTextView);
                adClickViewLayout.addClickView(sponsoredTextView);
                adClickViewLayout.addClickView(mediaView);


                nativeAdView.setMediaView(mediaView);
                // The whole click container is registered as the call-to-action view, so taps on
                // any added click view count as ad clicks.
                nativeAdView.setCallToActionView(adClickViewLayout);
                nativeAdView.setNativeAd(nativeAd);

                adContainer.setVisibility(View.VISIBLE);
                // Existing children are removed so a second load replaces the earlier ad instead
                // of stacking beside it.
                adContainer.removeAllViews();

                // Margins and vertical centering are set on the params before addView, so the view
                // is added with them.
                RelativeLayout.LayoutParams nativeAdLayoutParams = (RelativeLayout.LayoutParams) nativeAdView.getLayoutParams();
                nativeAdLayoutParams.leftMargin = BpApplication.getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
                nativeAdLayoutParams.rightMargin = BpApplication.getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
                nativeAdLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                adContainer.addView(nativeAdView);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the last ad stored in the field is destroyed; if none has loaded, nothing is done.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
