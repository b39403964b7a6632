/*
 * Lets the user pick an installed app and stores it as a quick app at the slot index given in the
 * intent, then finishes with RESULT_OK. Apps can be picked from an alphabetical list with a letter
 * side bar or from a search list filtered by label. A horizontal row of recommended games sits
 * above, in a container made visible when games load. Typing switches to search mode, which hides
 * the main list and that container; choosing a search result switches back. Broadcasts announce
 * when the screen is resumed and when it is destroyed.
 */
package com.bp.launcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.core.config.AppConfig;
import com.bp.display.IconCache;
import com.bp.display.IconUtils;
import com.bp.core.listener.AppListener;
import com.bp.launcher.adapter.AppDrawerListAdapter;
import com.bp.launcher.adapter.AppGameAdatper;
import com.bp.launcher.model.App;
import com.bp.launcher.model.RecommendGameModel;
import com.bp.launcher.viewutils.AppListItem;
import com.bp.launcher.widget.DividerVerticalLeft;
import com.bp.launcher.widget.LetterSideBar;
import com.bp.model.QuicAppModle;
import com.bp.recommend.RecommendGameCache;
import com.bp.recommend.RecommendGameCallback;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.Logger;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.IItemAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import live.wallpaper.t910000536.R;

public class AppListActivity extends LauncherBaseActivity {

    private RecyclerView appRecyclerView;
    private View contentContainer;
    private RelativeLayout nativeAdContainer;
    private EditText searchEditText;
    private RecyclerView searchRecyclerView;

    private LetterSideBar letterSideBar;
    private AppDrawerListAdapter appAdapter;
    private AppGameAdatper gameAdapter;
    private FastItemAdapter<AppListItem> fastItemAdapter = new FastItemAdapter<>();


    private UnifiedNativeAd nativeAd;
    /**
     * True while the search list is visible; set by showSearch and cleared by clearSearch.
     */
    private boolean searchMode;
    /**
     * Held so onDestroy can unregister the same listener from the app manager.
     */
    private AppListener appListener;

    /**
     * Slot index from the param_name extra, 0 when absent, copied into each saved quick app.
     */
    private int index;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("param_name")) {
            index = bundle.getInt("param_name");
        }
        setStatusBar(R.color.darkTransparent, false);
        setContentView(R.layout.activity_app_list);
        // initViews runs first, but contentContainer, which showSearch and clearSearch use, is
        // only assigned in initAppList. Both methods are reached only from user input after
        // onCreate.
        initViews();
        initAppList();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in initViews so later app reloads no longer reach this
        // activity.
        AppConfig.getAppManager().listeners.remove(appListener);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        Intent intent = new Intent();
        intent.setAction("action_quick_app_list_close");
        sendBroadcast(intent);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent();
        intent.setAction("action_quick_app_list_open");
        sendBroadcast(intent);
    }

    private void initViews() {

        nativeAdContainer = (RelativeLayout) findViewById(R.id.rl_native_ad_container);

        RecyclerView rvAppGame = (RecyclerView) findViewById(R.id.rv_app_game);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        DividerVerticalLeft itemDecoration = new DividerVerticalLeft(15.0F);
        rvAppGame.setLayoutManager(linearLayoutManager);
        rvAppGame.addItemDecoration(itemDecoration);
        rvAppGame.setAdapter(gameAdapter = new AppGameAdatper());

        loadRecommendGames();

        searchRecyclerView = (RecyclerView) findViewById(R.id.app_list_rv_search);
        searchEditText = (EditText) findViewById(R.id.app_list_search_et);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first change switches into search mode. Every change, including the clear
                // from the search icon, refilters by the new text.
                if (!searchMode) {
                    showSearch();
                }
                fastItemAdapter.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.app_list_iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap opens search and focuses the field; later taps clear the text.
                if (!searchMode) {
                    showSearch();
                    searchEditText.requestFocus();
                } else {
                    searchEditText.getText().clear();
                }
            }
        });


        // Fills the search list at once; the listener below refills it whenever the app manager
        // reports a reload.
        bindApps(AppConfig.getAppManager().getAllApps());



        AppConfig.getAppManager().addAppListener(appListener = new AppListener() {
            @Override
            public boolean onAppsLoaded(List<App> apps) {
                fastItemAdapter.clear();
                // Hidden apps are reloaded into the search list only when the setting allows them.
                if (AppConfig.getSettings().isSearchBarShowHiddenApps()) {
                    apps = AppConfig.getAppManager().getApps(getContext(), true);
                }
                bindApps(apps);
                return false;
            }
        });

        fastItemAdapter.getItemFilter().withFilterPredicate(new IItemAdapter.Predicate<AppListItem>() {
            @Override
            public boolean filter(AppListItem item, CharSequence constraint) {
                // Empty text passes every item. Otherwise the test is a case-insensitive substring
                // match on the label, so "cal" matches "Calendar".
                if (constraint.length() == 0) {
                    return true;
                } else {
                    String filterPattern = constraint.toString().toLowerCase();

                    if (item.label.toLowerCase().contains(filterPattern)) {
                        return true;
                    }
                }
                return false;
            }
        });

        //init recyclerview
        LinearLayoutManager llManager = new LinearLayoutManager(getContext());
        searchRecyclerView.setLayoutManager(llManager);
        searchRecyclerView.setAdapter(fastItemAdapter);
    }


    /**
     * Logs the search event, then hides the main list and the games container behind the search
     * results.
     */
    private void showSearch() {
        EventTracker.logEvent("L_DeskTop", "App_Search_Click",
                AppUtils.getContextPackageName(BpApplication.getContext()), 0L);
        searchMode = true;
        searchRecyclerView.setVisibility(View.VISIBLE);
        nativeAdContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
    }

    /**
     * Undoes showSearch and empties the text, which also refilters the search list to every item.
     */
    private void clearSearch() {
        searchEditText.clearFocus();
        searchEditText.getText().clear();
        searchMode = false;
        searchRecyclerView.setVisibility(View.GONE);
        nativeAdContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.VISIBLE);
    }

    private void initAppList() {
        contentContainer = findViewById(R.id.rl_app_list_container);
        appRecyclerView = (RecyclerView) findViewById(R.id.app_search_content);
        // Logs the list height once layout has run and the height is known.
        appRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                Logger.info("_recyclerView height : " + appRecyclerView.getHeight());

            }
        });

        letterSideBar = (LetterSideBar) findViewById(R.id.app_drawer_letterbar);
        appAdapter = new AppDrawerListAdapter(AppListActivity.this);

            letterSideBar.setOnLetterTouchListener(new LetterSideBar.OnLetterTouchListener() {
                @Override
                public void onLetterTouch(CharSequence c, boolean touched, int pos) {
                    // Only a non-negative position from getLetterPosition scrolls the list; any
                    // other value leaves it in place.
                    int p = appAdapter.getLetterPosition(c.toString().trim());
                    if (p >= 0) {
                        appRecyclerView.scrollToPosition(p);
                    }
                }
            });

        appAdapter.setOnAppClickListener(new AppDrawerListAdapter.OnAppClickListener() {
            @Override
            public boolean onAppLongClick(App app) {
                return false;
            }

            @Override
            public void onAppClick(App app) {
                onAppClicked(app);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppListActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        appRecyclerView.setAdapter(appAdapter);
        appRecyclerView.setLayoutManager(layoutManager);

        appRecyclerView.setDrawingCacheEnabled(true);
        appRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the side bar in step with scrolling: the adapter key at the first visible
                // position is read, and only a single-character key updates the letter.
                int i = layoutManager.findFirstVisibleItemPosition();

                List<String> data = appAdapter.getKeys();
                if (data == null) {
                    return;
                }
                if (i >= 0 && i < data.size()) {
                    String letter = data.get(i);
                    if (letter.length() == 1) {
                        letterSideBar.setCurrentLetter(letter);
                        Logger.info("app search letter = " + letter);
                    }
                }
            }
        });

        loadAppMap();
    }

    /**
     * On success the games fill the row and the container becomes visible. A failure leaves the
     * container as the layout set it.
     */
    public void loadRecommendGames() {
        RecommendGameCache gameCache = RecommendGameCache.getInstance();
        gameCache.loadGames(new RecommendGameCallback<RecommendGameModel>() {

            @Override
            public void onFailed() {
                return;
            }

            @Override
            public void onLoaded(List<RecommendGameModel> models) {
                gameAdapter.setGames(models);
                nativeAdContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    public void loadAppMap() {
        // getApps is called with false here, the value onAppsLoaded replaces with true when the
        // hidden-apps setting is on.
        Map<String, List<App>> appListMap = IconUtils.groupByLabel(AppConfig.getAppManager().getApps(getContext(), false));

        // The icon cache is reset before the adapter rebinds.
        IconCache.getInstance().reset();

        // A null grouping is retried once; if it is still null, the list keeps its earlier data.
        if (appListMap == null) {
            appListMap = IconUtils.groupByLabel(AppConfig.getAppManager().getApps(getContext(), false));
        }
        if (appListMap == null) {
            return;
        }
        appAdapter.setData(appListMap, false);
        appAdapter.notifyDataSetChanged();
    }

    /**
     * Wraps each non-null app in a styled AppListItem whose click leaves search mode and picks the
     * app. The adapter is replaced only after the loop, so any exception, including one from a
     * null list, is logged and leaves the adapter as it was on entry.
     */
    private void bindApps(List<App> list) {
        List<AppListItem> items = new ArrayList<>();
        try {
            for (int i = 0; i < list.size(); i++) {
                final App app = list.get(i);
                if (app != null) {
                    AppListItem item = new AppListItem(app);
                    item.setIconSize(AppListActivity.this, 50);
                    item.setTextColor(Color.WHITE);
                    item.setIconPadding(AppListActivity.this, 8);
                    item.setShowBackground(false);
                    item.setLabelGravity(AppConfig.getSettings().isIconAboveLabel() ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
                    item.setContentGravity(AppConfig.getSettings().isIconAboveLabel() ? Gravity.TOP : Gravity.START);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearSearch();
                            onAppClicked(app);
                        }
                    });
                    items.add(item);
                }
            }
            fastItemAdapter.set(items);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Saves the app as a quick app with its package, the App object and the slot index, returns
     * RESULT_OK with the launching intent, and closes the page.
     */
    private void onAppClicked(App app) {
        EventTracker.logEvent("L_Notification", "APP add click",
                app._packageName, 0L);
        QuicAppModle modle = new QuicAppModle();
        modle.pkgName = app._packageName;
        modle.app = app;
        modle.index = index;
        BpApplication.settings.addQuickApp(modle);
        setResult(Activity.RESULT_OK, getIntent());
        finishPage();
    }
}
