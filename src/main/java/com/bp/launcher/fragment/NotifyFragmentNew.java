/*
 * Builds a launcher page with a search bar, a row of quick-app slots, a weather card, boost and
 * junk cleaning tiles, and four personalization lists: emoji, apps, icons and wallpapers. onCreate
 * records screen width and total memory. onViewCreated creates the icon and wallpaper loaders, and
 * then initViews wires each section and calls loadData. Remote notify data feeds the emoji and app
 * lists, and the loaders' listeners feed the icon and wallpaper lists through shuffleItems. A
 * location request chains into a weather request, and lastNotifyTime and lastLocationTime space
 * the two remote loads an hour apart under the conditions in loadNotify and loadWeather.
 */
package com.bp.launcher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.res.ResManager;
import com.bp.res.IconComposer;
import com.bp.activity.ActMainActivity;
import com.bp.clean.util.JunkSizeFormatter;
import com.bp.clean.boostclean.BoostCleanActivity;
import com.bp.clean.junkclean.JunkCleanActivity;
import com.bp.emoji.EmojiActivity;
import com.bp.emoji.EmojiDetailActivity;
import com.bp.emoji.StickerPackLoader;
import com.bp.global.base.app.AppContextHolder;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.core.api.LocationRequest;
import com.bp.core.api.WeatherRequest;
import com.bp.core.config.AppConfig;
import com.bp.display.UiUtils;
import com.bp.display.SettingsManager;
import com.bp.display.ImmersiveUtils;
import com.bp.display.UpdateTimeFormatter;
import com.bp.service.NotifyRequest;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.IconsActivity;
import com.bp.launcher.activity.SearchActivity;
import com.bp.launcher.activity.ThemeListActivity;
import com.bp.launcher.adapter.NotifyGridAdapter;
import com.bp.launcher.adapter.NotifyListAdapter;
import com.bp.launcher.adapter.QuickAppAdapter;
import com.bp.launcher.adapter.WeatherAdapter;
import com.bp.launcher.model.ResponseModel;
import com.bp.launcher.model.weather.Condition;
import com.bp.launcher.model.weather.Forecast;
import com.bp.launcher.model.weather.LocationModel;
import com.bp.launcher.model.weather.Weather;
import com.bp.launcher.widget.DividerHorizentol;
import com.bp.launcher.widget.DividerVerticalLeft;
import com.bp.launcher.widget.MyRecyclerView;
import com.bp.launcher.widget.NotifyGridItemDecoration;
import com.bp.model.APPCommModel;
import com.bp.model.EmojiType;
import com.bp.model.IconModel;
import com.bp.model.NotifyModel;
import com.bp.model.NotifyResModel;
import com.bp.model.QuicAppModle;
import com.bp.model.StickerPack;
import com.bp.model.ThemeBean;
import com.bp.model.WallpaperModel;
import com.bp.module.themestore.ThemeDetailActivity;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.AppSettings;
import com.bp.util.AppUtils;
import com.bp.util.DensityUtils;
import com.bp.util.EventTracker;
import com.bp.util.Executors;
import com.bp.util.ImageLoader;
import com.bp.util.Logger;
import com.bp.util.NetworkUtils;
import com.bp.widget.DonutProgress;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Section headers, the search bar, the clean tiles and the weather update area register this
 * fragment as their click listener, and onClick tells them apart by view id. onPageShown and
 * onPageHidden override PageFragment hooks: the first reloads data, the second releases the ad
 * views.
 */
public class NotifyFragmentNew extends PageFragment implements View.OnClickListener {
    public static String TAG = "NotifyFragmentNew";

    /**
     * Host activity, set in onAttach. The loader listeners and setWeatherVisible post UI work
     * through it, and they skip that work while it is null.
     */
    Activity activity;
    private View rootView;

    private NestedScrollView scrollView;
    private ViewGroup updateUi;
    private RelativeLayout tempLayout;

    private RecyclerView appsRecycler; // 展示 Apps 的recyclerview
    private NotifyGridAdapter appsAdapter;

    private RecyclerView iconsRecycler; // 展示 icons 的recyclerview
    private NotifyListAdapter iconsAdapter;

    private RecyclerView wallpaperRecycler;// 展示 壁纸的recyclerview
    private NotifyGridAdapter wallpaperAdapter;

    private RecyclerView emojiRecycler;
    private NotifyListAdapter emojiAdapter;

    private RecyclerView quickAppRecycler;
    private QuickAppAdapter quickAppAdapter;

    private MyRecyclerView forecastRecycler; // 展示天气预报的recyclerview
    private WeatherAdapter weatherAdapter;

    /**
     * Backing lists for the adapters. The show methods clear and refill these lists in place
     * instead of replacing them.
     */
    private List<NotifyResModel> wallpapers = new ArrayList<>();
    private List<NotifyResModel> icons = new ArrayList<>();
    private List<NotifyResModel> apps = new ArrayList<>();
    private List<NotifyResModel> emojis = new ArrayList<>();
    private List<QuicAppModle> quickApps = new ArrayList<>();
    /**
     * The same list object is handed to WeatherAdapter in initWeatherSection. showWeather refills
     * it and then calls notifyDataSetChanged.
     */
    private List<Forecast> forecasts = new ArrayList<>();
    /**
     * Icon URL prefix taken from the location response, which showWeather stamps on each forecast.
     * It is still null when initWeatherSection builds WeatherAdapter, unless an earlier location
     * load has set it.
     */
    private String iconPrefix;

    private DonutProgress boostProgressDonut, junkProgressDonut;
    private TextView boostProgressText, boostUnitText,
            junkProgressText, junkUnitText;
    /**
     * Free memory as a whole percentage of totalMemory, before and after a boost. Both values come
     * from getFreeMemoryPercent.
     */
    private int boostPercent, boostPercentAfter;
    /**
     * Total device memory, read once in onCreate. getFreeMemoryPercent divides by it.
     */
    private long totalMemory;

    private RelativeLayout topAdContainer;
    private FrameLayout adContainer;

    private TextView updateTimeText;

    private TextView tempUnitText, cityText, todayTemp, todayCondition;
    private ImageView todayIcon;

    /**
     * Dialog created by ShowDialogTask, which writes this field directly from the same package.
     * onDestroy and onPageHidden dismiss it while it is showing.
     */
    AlertDialog dialog;

    /**
     * Creates the fragment with an empty argument bundle; no arguments are read back in this
     * class.
     */
    public static NotifyFragmentNew newInstance() {
        NotifyFragmentNew fragment = new NotifyFragmentNew();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        Logger.debug("new fragment : " + fragment.hashCode());
        return fragment;
    }


    /**
     * Click handler for the icons list. It ignores items with an empty title and casts the item to
     * IconModel, which holds because only showIcons fills this adapter, and only with IconModel
     * entries. The icon is opened only while a home activity exists.
     */
    NotifyListAdapter.OnNotifyListClickListener iconClickListener = new NotifyListAdapter.OnNotifyListClickListener() {
        @Override
        public void onItemClick(NotifyResModel item) {
            if (item == null || TextUtils.isEmpty(item.getTitle())) {
                return;
            }
            selectedIcon = (IconModel) item;
            EventTracker.logEvent("L_Notification", "Icon_Click", selectedIcon.getSeriesName(), 0);
            if (AppUtils.isNotNull(BpApplication.getHomeActivity()))
                openIcon(selectedIcon);
        }
    };
    /**
     * Last icon chosen from the list or passed to openIcon. It is kept even when the ad limiter
     * stops the launch.
     */
    private IconModel selectedIcon;


    /**
     * Receives the icon list from iconsLoader and picks four icons through shuffleItems. If the
     * pick comes back empty it falls back to the first four, or to all of them when there are
     * fewer. The view update is posted with runOnUiThread so it runs on the main thread whichever
     * thread delivers the list. A null list changes nothing.
     */
    private IconComposer<IconModel> iconListener = new IconComposer<IconModel>() {
        @Override
        public void onLoaded(List<IconModel> data) {
            if (data != null) {
                NotifyModel notifyModel = new NotifyModel();
                notifyModel.icon = new ArrayList<>();
                List<IconModel> iconModels = new ArrayList<>();

                // shuffleCount is shared with the wallpaper listener, so it is reset before each
                // pick to give shuffleItems its full budget of random passes.
                shuffleCount = 0;
                shuffleItems(data, iconModels);
                if (iconModels.size() > 0) {
                    notifyModel.icon.addAll(iconModels);

                } else {
                    if (data.size() <= 4) {
                        notifyModel.icon.addAll(data);
                    } else {
                        notifyModel.icon.addAll(data.subList(0, 4));
                    }
                }

                // If the fragment is not attached, the picked icons are dropped and the section
                // keeps its previous state.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPersonalizationVisible(true);
                            showIcons(notifyModel);
                        }
                    });
                }
            }
        }
    };


    private View iconsView;
    private View emojiView;
    private View wallpaperView;
    private View appsView;
    private RelativeLayout weatherView;
    private View searchView;
    private View cleanContainer;
    private View weatherContentView;
    private View personalizationView;
    private TextView errorText;
    private int scrollY;
    private UnifiedNativeAdView adView;
    private UnifiedNativeAd nativeAd;


    /**
     * Receives wallpapers from wallpaperLoader and drops every entry of wallpaperType 2 from the
     * received list itself, then picks four the same way the icon listener does. shuffleItems
     * accepts only types 1 and 3 here, but the fallback to the first four takes any remaining
     * type.
     */
    private IconComposer<WallpaperModel> wallpaperListener = new IconComposer<WallpaperModel>() {
        @Override
        public void onLoaded(List<WallpaperModel> data) {
            if (data != null) {
                NotifyModel notifyModel = new NotifyModel();
                notifyModel.wallpaper = new ArrayList<>();
                List<WallpaperModel> tempWallpapers = new ArrayList<>();
                // Removing through the iterator avoids ConcurrentModificationException. This
                // changes the list object passed in, not a copy.
                Iterator<WallpaperModel> iterator = data.iterator();
                while (iterator.hasNext()) {
                    WallpaperModel liveModel = iterator.next();
                    if (liveModel.wallpaperType == 2) {
                        iterator.remove();
                    }
                }
                shuffleCount = 0;
                shuffleItems(data, tempWallpapers);
                if (tempWallpapers.size() > 0) {

                    notifyModel.wallpaper.addAll(tempWallpapers);
                } else {
                    if (data.size() <= 4) {
                        notifyModel.wallpaper.addAll(data);
                    } else {
                        notifyModel.wallpaper.addAll(data.subList(0, 4));
                    }
                }
                if (NotifyFragmentNew.this.activity != null) {

                    NotifyFragmentNew.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPersonalizationVisible(true);
                            showWallpapers(notifyModel);
                        }
                    });
                }
            }
        }
    };


    ResManager<WallpaperModel> wallpaperLoader;
    ResManager<IconModel> iconsLoader;

    /**
     * Item heights computed from measured recycler widths in posted runnables. They stay 0 until
     * the first layout pass.
     */
    private int emojiItemHeight;
    private int iconItemHeight;
    private int appItemHeight;
    private int wallpaperItemHeight;


    /**
     * These visibility helpers do nothing until initViews has found the section view, so calls
     * that arrive before the layout is built are ignored.
     */
    private void setAppsVisible(boolean show) {
        if (appsView == null) return;

        if (show) appsView.setVisibility(View.VISIBLE);
        else appsView.setVisibility(View.GONE);
    }

    private void setEmojiVisible(boolean show) {
        if (emojiView == null) return;

        if (show) emojiView.setVisibility(View.VISIBLE);
        else emojiView.setVisibility(View.GONE);
    }


    private void setIconsVisible(boolean show) {
        if (iconsView == null) return;

        if (show) iconsView.setVisibility(View.VISIBLE);
        else iconsView.setVisibility(View.GONE);
    }

    private void setPersonalizationVisible(boolean show) {
        if (personalizationView == null) return;

        if (show) personalizationView.setVisibility(View.VISIBLE);
        else personalizationView.setVisibility(View.GONE);
    }


    private void setWallpaperVisible(boolean show) {
        if (wallpaperView == null) return;

        if (show) wallpaperView.setVisibility(View.VISIBLE);
        else wallpaperView.setVisibility(View.GONE);
    }


    /**
     * Unlike the other visibility helpers, this one posts to the UI thread, because its callers
     * include network callbacks. Nothing happens while the fragment is detached.
     */
    private void setWeatherVisible(final boolean show) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (weatherView == null) return;
                    weatherView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Shows the given string resource in the error banner; hideErrorText reverses it.
     */
    private void showErrorText(int res) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(res);
    }

    /**
     * Formats the last update time stored in SettingsManager. Any formatting error is printed and
     * leaves the previous text in place.
     */
    private void updateUpdateTime() {
        try {
            if (updateTimeText != null) {
                updateTimeText.setText(UpdateTimeFormatter.formatUpdateTime(BpApplication.getContext(), SettingsManager.getInstance().getLastUpdateTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a weather response. A null response hides the card, and with no forecasts only the
     * card visibility and the update time change. The first forecast supplies today's icon, while
     * current_observation and location supply temperature, condition text and city; the city is
     * also saved in SettingsManager.
     */
    private void showWeather(Weather weather) {
        if (weather == null) {
            setWeatherVisible(false);
            return;
        }
        if (weatherView == null) return;

        setWeatherVisible(true);
        updateUpdateTime();
        if (weather.forecasts != null && weather.forecasts.size() > 0) {
            List<Forecast> tempForecast = weather.forecasts;
            forecasts.clear();
            // Copies at most four forecasts.
            for (int i = 0; i < Math.min(4, tempForecast.size()); i++) {
                // Each forecast is stamped with the prefix from the last location response before
                // today.getIconUrl() is read below.
                Forecast forecast = tempForecast.get(i);
                forecast.iconPrefix = iconPrefix;
                forecasts.add(forecast);
            }

            // 加载天气 image
            Forecast today = forecasts.get(0);
            if (today != null && todayIcon != null) {
                ImageLoader.loadCachedImage(todayIcon, today.getIconUrl());
            }

            if (weatherAdapter != null) weatherAdapter.notifyDataSetChanged();

            Condition condition = weather.current_observation.condition;
            todayTemp.setText(condition.temperature + "");
            tempUnitText.setVisibility(View.VISIBLE);
            todayCondition.setText(condition.text);
            tempLayout.setVisibility(View.VISIBLE);

            cityText.setText(weather.location.city);

            if (weather != null && weather.location != null && weather.location.city != null) {
                SettingsManager.getInstance().setCity(weather.location.city);
            }
        }

    }


    private int screenWidth;

    /**
     * 计算快捷图标的个数，由于 recycle 的item size 都是一样的，所以要根据宽度来计算能显示的个数
     */
    private int calcQuickAppCount(int width, int size, int space) {
        // Solves n*size + (n-1)*space <= 0.9*width for n, so that n slots and the gaps between
        // them fill at most 90% of the width. With width 1080, size 87 and space 89 from
        // initQuickAppSection, (972 + 89) / 176 = 6.03, which is cast to 6.
        int count = (int) ((width * 0.9 + space) / (size + space));
        Logger.debug("quick app : item num = " + count);
        return count > 6 ? 6 : count; // 最多只要6个
    }

    /**
     * Number of quick-app slots, fixed when the view is built; initQuickApps creates exactly this
     * many.
     */
    private int quickAppCount;

    /**
     * Builds every section from the inflated layout and then starts loading. loadData runs last so
     * that all views and adapters exist before any results arrive.
     */
    @SuppressLint("ResourceAsColor")
    private void initViews(View rootView) {
        initSearchSection(rootView);
        initQuickAppSection(rootView);
        initWeatherSection(rootView);

        adContainer = (FrameLayout) rootView.findViewById(R.id.frame_ad_container);
        weatherContentView = rootView.findViewById(R.id.rl_weather_content);
        searchView = rootView.findViewById(R.id.rl_search);
        personalizationView = rootView.findViewById(R.id.rl_personalization);

        /** scrollview 区域 **/
        scrollView = rootView.findViewById(R.id.scrollView);
        // While the scroll position lies between four fifths down the icons section and four
        // fifths down the wallpaper section, the native ad view is moved into the top container.
        // This happens only when the container is empty and both an ad and its view are held. For
        // example, icons at top 400 with height 500 and wallpapers at top 1200 with height 1000
        // give a window from 800 to 2000.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                try {
                    int start = iconsView.getTop() + iconsView.getHeight() * 4 / 5;

                    if (scrollY > start && scrollY < wallpaperView.getTop() + wallpaperView.getHeight() * 4 / 5) {
                        NotifyFragmentNew.this.scrollY = scrollY;
                        Log.e("=====", "scrollView scroll to top");
                        if (topAdContainer != null && nativeAd != null && adView != null && topAdContainer.getChildCount() == 0) {
                            topAdContainer.setVisibility(View.VISIBLE);
                            topAdContainer.removeAllViews();
                            topAdContainer.addView(adView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Found after the listener is registered. The listener null-checks it, so an early scroll
        // event does nothing.
        topAdContainer = rootView.findViewById(R.id.rl_top_nativead_container);
        /** scrollview 区域 结束**/

        initCleanSection(rootView);
        initEmojiSection(rootView);
        initIconsSection(rootView);
        initWallpaperSection(rootView);
        initAppsSection(rootView);
        errorText = rootView.findViewById(R.id.tv_home_error);
        loadData();
    }

    /**
     * Copies the saved package and app of each stored quick app into the slot with the same index.
     * Saved entries whose index has no slot are ignored, and slots without a saved entry keep
     * whatever they held before. The list from settings is sorted in place first.
     */
    private void bindQuickAppPackages() {
        List<QuicAppModle> idList = BpApplication.settings.getQuickApps();
        Collections.sort(idList);

        for (int i = 0; i < idList.size(); i++) {
            QuicAppModle model = idList.get(i);
            for (int j = 0; j < quickApps.size(); j++) {
                QuicAppModle quickApp = quickApps.get(j);
                if (quickApp.index == model.index) {
                    quickApp.pkgName = model.pkgName;
                    quickApp.app = model.app;
                }
            }
        }
    }

    /**
     * Two-column grid of apps. A click opens ThemeDetailActivity for the item's package with
     * theme_type 4, started from AppContextHolder's context. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity run from a context that is not an activity.
     */
    private void initAppsSection(View rootView) {
        appsView = rootView.findViewById(R.id.rl_apps);
        appsRecycler = rootView.findViewById(R.id.rv_apps);
        appsAdapter = new NotifyGridAdapter(false);
        GridLayoutManager manager = new GridLayoutManager(activity, 2);

        final NotifyGridItemDecoration decoration = new NotifyGridItemDecoration(activity, 6, 6);
        appsRecycler.setAdapter(appsAdapter);
        appsRecycler.setLayoutManager(manager);
        appsRecycler.addItemDecoration(decoration);

        appsAdapter.setClickListener(new NotifyGridAdapter.OnNotifyGridClickListener() {
            @Override
            public void onItemClick(NotifyResModel item) {
                if (item == null || TextUtils.isEmpty(item.getPkgName())) return;
                EventTracker.logEvent("L_Notification", "GP Click", item.getPkgName(), 0);
                Intent intent = new Intent(AppContextHolder.getContext(), ThemeDetailActivity.class);
                ThemeBean bean = new ThemeBean();
                bean.pkgName = item.getPkgName();
                intent.putExtra("theme_info", bean);
                intent.putExtra("theme_type", 4);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContextHolder.getContext().startActivity(intent);
            }
        });

    }

    /**
     * Wires the boost and junk tiles to onClick and shows the free-memory percentage straight
     * away. The junk figures are set only later, through showJunkResult.
     */
    private void initCleanSection(View rootView) {
        cleanContainer = rootView.findViewById(R.id.rl_clean_container);
        rootView.findViewById(R.id.rl_boost_clean).setOnClickListener(this);
        rootView.findViewById(R.id.rl_junk_clean).setOnClickListener(this);

        boostProgressText = rootView.findViewById(R.id.tv_boost_progress);
        boostUnitText = rootView.findViewById(R.id.tv_boost_unit);
        junkProgressText = rootView.findViewById(R.id.tv_junk_progress);
        junkUnitText = rootView.findViewById(R.id.tv_junk_unit);

        boostProgressDonut = rootView.findViewById(R.id.boost_clean_progress);
        junkProgressDonut = rootView.findViewById(R.id.junk_clean_progress);
        // Shows the value from getFreeMemoryPercent, which gives 0 when the memory query fails.
        boostPercent = getFreeMemoryPercent();
        boostProgressText.setText(boostPercent + "");
        boostProgressDonut.setProgress(boostPercent);
    }

    /**
     * Vertical emoji list whose items are as wide as the recycler and half as tall; for example, a
     * width of 1000 px gives 500 px items. The size is set in a posted runnable because the width
     * is 0 until layout.
     */
    private void initEmojiSection(View rootView) {
        emojiView = rootView.findViewById(R.id.rl_emoji);
        rootView.findViewById(R.id.iv_emoji_more).setOnClickListener(this);

        emojiRecycler = rootView.findViewById(R.id.rv_emoji);
        emojiAdapter = new NotifyListAdapter();

        emojiRecycler.post(new Runnable() {
            @Override
            public void run() {
                int width = emojiRecycler.getWidth();

                emojiItemHeight = (int) (width * 0.5f);
                emojiAdapter.setItemSize(width, emojiItemHeight);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        DividerHorizentol horizentol = new DividerHorizentol(10);

        emojiRecycler.setLayoutManager(manager);
        emojiRecycler.setAdapter(emojiAdapter);
        emojiRecycler.addItemDecoration(horizentol);

        emojiAdapter.setClickListener(new NotifyListAdapter.OnNotifyListClickListener() {
            @Override
            public void onItemClick(NotifyResModel item) {
                if (item == null) {
                    return;
                }

                EventTracker.logEvent("L_Notification", "emoji click", item.getTitle(), 0);
                // Cleared first so that a failed load passes null to openSticker, which then does
                // nothing, instead of reopening the previous pack.
                selectedSticker = null;
                try {
                    selectedSticker = StickerPackLoader.loadStickerPack(activity, item.getResId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
                    openSticker(selectedSticker);
                }
            }
        });
    }

    private StickerPack selectedSticker;


    private void initIconsSection(View rootView) {
        iconsView = rootView.findViewById(R.id.rl_icons);
        rootView.findViewById(R.id.iv_icon_more).setOnClickListener(this);

        iconsRecycler = rootView.findViewById(R.id.rv_icons);
        iconsAdapter = new NotifyListAdapter();

        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        DividerHorizentol horizentol = new DividerHorizentol(10);

        iconsRecycler.setLayoutManager(manager);
        iconsRecycler.setAdapter(iconsAdapter);
        iconsRecycler.addItemDecoration(horizentol);
        iconsAdapter.setClickListener(iconClickListener);

    }


    /**
     * Refreshes only the offline banner; data reloads happen in onPageShown.
     */
    @Override
    public void onResume() {
        Logger.debug(TAG + ": onResume");
        super.onResume();
        if (!NetworkUtils.isNetworkAvailable(AppConfig.getContext()))
            showErrorText(R.string.network_unavailable);
        else hideErrorText();
    }

    /**
     * Returns available memory as a truncated integer percent of totalMemory; for example, 1.5 GB
     * free of 4 GB gives 37. Float division keeps the fraction before the multiply. Any exception
     * from the memory query yields 0.
     */
    private int getFreeMemoryPercent() {
        try {
            float availableMem = ImmersiveUtils.getAvailableMemory(BpApplication.getInstance());
            return (int) ((availableMem / totalMemory) * 100);
        } catch (Exception ignore) {

        }
        return 0;
    }

    /**
     * Shows a centered toast with the released amount, or the optimal message when memory is 0 or
     * negative, then re-reads free memory for the boost tile. Exceptions are caught and printed,
     * including the one thrown when activity is null.
     */
    public void showBoostResult(long memory) {
        try {
            String str;
            if (memory <= 0) {
                str = activity.getString(R.string.optimal_now);
            } else {
                str = Formatter.formatFileSize(BpApplication.getContext(), memory);
                str += activity.getString(R.string.boost_released);
            }

            Toast toast = Toast.makeText(BpApplication.getContext(), str, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            boostPercentAfter = getFreeMemoryPercent();
            boostProgressText.setText(boostPercentAfter + "");
            boostProgressDonut.setProgress(boostPercentAfter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the junk tile with the given size. Only for exactly 0 does it toast that the junk is
     * already clean.
     */
    public void showJunkResult(long junkSize) {
        try {
            updateJunkText(junkSize);
            if (junkSize == 0) {
                Toast toast = Toast.makeText(BpApplication.getContext(), activity.getString(R.string.junk_clean_already), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * splitSize must return exactly two strings, the number and the unit. Any other shape leaves
     * the junk text unchanged, as do missing text views.
     */
    private void updateJunkText(long junkSize) {
        try {
            String result[] = JunkSizeFormatter.splitSize(junkSize);
            if (result != null && result.length == 2) {
                if (junkUnitText != null && junkProgressText != null) {
                    junkProgressText.setText(result[0]);
                    junkUnitText.setText(result[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initQuickAppSection(View rootView) {
        // screenWidth is set in onCreate, which must run before onViewCreated for these sizes to
        // be nonzero. Both sizes are in pixels.
        int padding = (int) (screenWidth * 0.0833f);
        int appIconSize = (int) (screenWidth * 0.0806f);
        // On a 1080 px screen this gives padding 89 and icon size 87, and calcQuickAppCount
        // returns 6, its cap.
        quickAppCount = calcQuickAppCount(screenWidth, appIconSize, padding);

        quickAppRecycler = rootView.findViewById(R.id.rv_app_quick);
        quickAppAdapter = new QuickAppAdapter();
        quickAppAdapter.setIconSize(appIconSize);
        // A tap on an empty slot asks the home activity to pick an app for it, and a tap on a
        // filled slot shows the app's menu. A long press re-picks only filled slots. The index
        // matches the slot's list position because initQuickApps numbers slots in list order.
        quickAppAdapter.setListener(new QuickAppAdapter.QuickAppListener() {
            @Override
            public void onItemClick(int index) {
                QuicAppModle model = quickApps.get(index);
                if (model != null) {
                    if (model.app == null) {
                        pickQuickApp(index);
                    } else {
                        UiUtils.showAppMenu(activity, model.app, null);
                    }
                }
            }

            @Override
            public void onItemLongClick(int index) {
                QuicAppModle model = quickApps.get(index);
                if (model != null && model.app != null) {
                    pickQuickApp(index);
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        DividerVerticalLeft left = new DividerVerticalLeft(padding);

        quickAppRecycler.setLayoutManager(manager);
        quickAppRecycler.addItemDecoration(left);
        quickAppRecycler.setAdapter(quickAppAdapter);
        // Order matters: the empty slots are created, then saved apps are bound to them, and only
        // then are they handed to the adapter.
        initQuickApps();
        bindQuickAppPackages();
        quickAppAdapter.setApps(quickApps);


        AppSettings.getInstance().load(new AppSettings.Callback() {

        });
    }

    /**
     * 初始化 快捷应用到集合
     */
    private void initQuickApps() {
        // Recreates quickAppCount empty slots numbered 0 to count-1, so each slot's index equals
        // its list position. bindQuickAppPackages and the click handlers rely on that.
        quickApps.clear();
        for (int i = 0; i < quickAppCount; i++) {
            QuicAppModle modle = new QuicAppModle();
            modle.index = i;
            quickApps.add(modle);
        }
    }

    /**
     * Delegates the picker to the home activity; when there is none, the tap does nothing.
     * refreshQuickApps reloads the saved choices into the slots.
     */
    private void pickQuickApp(int index) {
        if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
            BpApplication.getHomeActivity().pickQuickApp(index);
        }
    }

    private void initSearchSection(View rootView) {
        rootView.findViewById(R.id.rl_search).setOnClickListener(this);
    }

    /**
     * Two-column wallpaper grid. A click opens ActMainActivity through the home activity, passing
     * the wallpaper package as param_name with fromLauncher set.
     */
    private void initWallpaperSection(View rootView) {
        wallpaperView = rootView.findViewById(R.id.rl_wallpaper);
        rootView.findViewById(R.id.iv_wallpaper_more).setOnClickListener(this);

        wallpaperRecycler = rootView.findViewById(R.id.rv_wallpaper);
        wallpaperAdapter = new NotifyGridAdapter(false);
        GridLayoutManager manager = new GridLayoutManager(activity, 2);

        final NotifyGridItemDecoration decoration = new NotifyGridItemDecoration(activity, 6, 6);
        wallpaperRecycler.setAdapter(wallpaperAdapter);
        wallpaperRecycler.setLayoutManager(manager);
        wallpaperRecycler.addItemDecoration(decoration);

        wallpaperAdapter.setClickListener(new NotifyGridAdapter.OnNotifyGridClickListener() {
            @Override
            public void onItemClick(NotifyResModel item) {
                if (item == null || TextUtils.isEmpty(item.getPkgName())) return;
                EventTracker.logEvent("L_Notification", "Wallpaper_Click", item.getPkgName(), 0);
                Bundle bundle = new Bundle();
                bundle.putString("param_name", item.getPkgName());
                bundle.putBoolean("fromLauncher", true);

                if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
                    BpApplication.getHomeActivity().openActivity(ActMainActivity.class, bundle);
                }
            }
        });
    }


    /**
     * Finds the weather views and clears their text so nothing stale shows before the first
     * response; the temperature unit stays hidden until showWeather has a temperature. The
     * forecast list becomes the guide's target view when the home activity has a guide. A tap on
     * the update area triggers refreshLocation.
     */
    private void initWeatherSection(View rootView) {
        weatherView = rootView.findViewById(R.id.rl_weather);
        tempLayout = rootView.findViewById(R.id.ll_tv_temp);
        todayIcon = rootView.findViewById(R.id.iv_today_icon);
        todayTemp = rootView.findViewById(R.id.tv_today_temp);
        todayTemp.setText("");
        todayCondition = rootView.findViewById(R.id.tv_today_cond);
        todayCondition.setText("");
        forecastRecycler = rootView.findViewById(R.id.rv_forecast);
        if (AppUtils.isNotNull(BpApplication.getHomeActivity()) && AppUtils.isNotNull(BpApplication.getHomeActivity().getGuide()))
            BpApplication.getHomeActivity().getGuide()
                    .setTargetView(forecastRecycler);
        tempUnitText = rootView.findViewById(R.id.tv_temp_du);
        tempUnitText.setVisibility(View.GONE);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        forecastRecycler.setLayoutManager(manager);
        weatherAdapter = new WeatherAdapter(forecasts, iconPrefix);
        forecastRecycler.setAdapter(weatherAdapter);
        // Left gap of 8.3% of the screen width before each forecast item, about 89.6 px on a 1080
        // px screen.
        DividerVerticalLeft left = new DividerVerticalLeft(screenWidth * 0.083f);
        forecastRecycler.addItemDecoration(left);

        cityText = rootView.findViewById(R.id.tv_city);
        cityText.setText("");
        updateTimeText = rootView.findViewById(R.id.tv_update_time);
        updateUi = rootView.findViewById(R.id.weather_update_ui);
        updateUi.setOnClickListener(this);
    }


    /**
     * Starts both remote loads. Each applies its own throttle, so repeated calls from onPageShown
     * mostly return early.
     */
    private void loadData() {
        loadNotify();
        loadWeather(false);
    }

    private void loadIconsAndWallpapers() {
        try {
            // Starts async loads of icons and wallpapers whose results
            // arrive in the listeners. If onViewCreated failed to build the loaders, the
            // NullPointerException is caught here.
            iconsLoader.loadListAsync();
            wallpaperLoader.loadListAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the notify result with Gson. Malformed JSON throws, and the caller in loadNotify
     * catches and logs it.
     */
    private NotifyModel parseNotifyModel(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<NotifyModel>() {
        }.getType());
    }

    /**
     * 展示 emoji 和 apps 数据
     */
    private void showNotifyData(NotifyModel model) {
        // A null model hides the whole personalization area. The emoji and app sections are shown
        // or hidden independently, depending on whether their lists are non-empty.
        if (model == null) {
            setPersonalizationVisible(false);
            return;
        }

        setPersonalizationVisible(true);

        // set emoji data
        if (model.emoji != null && model.emoji.size() != 0) {
            setEmojiVisible(true);
            emojis.clear();
            for (EmojiType emoji : model.emoji) {
                emojis.add(emoji);
            }
            if (emojiAdapter != null) {

                // An item width of 0 means the adapter has not been sized yet. The sizing and the
                // data are then posted so they run after the recycler has a measured width.
                if (emojiAdapter.getItemWidth() == 0) {
                    emojiRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = emojiRecycler.getWidth();
                            emojiItemHeight = (int) (width * 0.5f);
                            emojiAdapter.setItemSize(width, emojiItemHeight);
                            emojiAdapter.setItems(emojis);
                        }
                    });
                } else {
                    emojiAdapter.setItems(emojis);
                }
            }
        } else {
            setEmojiVisible(false);
        }


        // set apps data
        if (model.app != null && model.app.size() != 0) {

            setAppsVisible(true);
            apps.clear();
            for (APPCommModel app : model.app) {
                apps.add(app);
            }
            if (appsAdapter != null) {
                if (appsAdapter.getItemWidth() == 0) {
                    appsRecycler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Two columns with 6 dp removed between them, each 1.732 times as tall
                            // as it is wide. For example, a 1080 px recycler at density 3 gives
                            // (1080 - 18) / 2 = 531 px wide and 919 px tall.
                            int width = (appsRecycler.getWidth() - UiUtils.dpToPx(6f)) / 2;
                            appItemHeight = (int) (width * 1.732f);
                            appsAdapter.setItemSize(width, appItemHeight);
                            appsAdapter.setItems(apps);
                        }
                    });
                } else {
                    appsAdapter.setItems(apps);
                }
            }
        } else {
            setAppsVisible(false);
        }
    }

    /**
     * Counts recursive passes of shuffleItems; both loader listeners reset it to 0 before picking.
     */
    private int shuffleCount = 0;

    /**
     * implements : 随机取4个item，当count>50时 则取最初四个item
     */
    private <T> void shuffleItems(List<T> origin, List<T> destList) {
        // Fills destList with four distinct items from origin. A list shorter than four is copied
        // whole, and once shuffleCount exceeds 50 destList is replaced by the first four.
        // Otherwise each pass flips a coin per item and adds the item if it is not already
        // present, accepting a WallpaperModel only when its type is 1 or 3, then recurses while
        // fewer than four are chosen. With fewer than four such wallpapers, passes 1 to 51 cannot
        // finish, so the 52nd call falls back to the first four.
        if (origin == null || destList == null) return;
        if (origin.size() < 4 || shuffleCount > 50) {
            // Clearing first discards a partial random pick before the fallback fills the list.
            destList.clear();
            if (origin.size() < 4) {
                destList.addAll(origin);
                return;
            }

            destList.addAll(origin.subList(0, 4));

            return;
        }

        // A list that already holds four items is left as it is.
        if (destList.size() == 4) return;
        shuffleCount++;

        Random random = new Random();
        for (int i = 0; i < origin.size(); i++) {

            T item = origin.get(i);
            // Items early in origin get more chances in each pass, since later ones are skipped
            // once four are held.
            if (random.nextBoolean()) {
                if (destList.size() < 4 && !destList.contains(item)) {
                    if (item instanceof WallpaperModel) {
                        byte wallpaperType = ((WallpaperModel) item).wallpaperType;
                        if (wallpaperType == 1 || wallpaperType == 3) {
                            destList.add(item);
                        }
                    } else {
                        destList.add(item);
                    }
                }
            }
        }
        if (destList.size() < 4) {
            shuffleItems(origin, destList);
        }
    }

    /**
     * 展示 icons 数据
     */
    private void showIcons(NotifyModel model) {
        // Fills the icons section on the main thread, where iconListener posts it. An empty model
        // hides the section.
        if (model.icon == null || model.icon.size() == 0) {
            setIconsVisible(false);
            return;
        }
        setIconsVisible(true);

        icons.clear();
        for (IconModel icon : model.icon) {
            icons.add(icon);
        }
        if (iconsAdapter != null) {

            if (iconsAdapter.getItemWidth() == 0) {
                iconsRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = iconsRecycler.getWidth();
                        iconItemHeight = (int) (width * 0.5f);
                        iconsAdapter.setItemSize(width, iconItemHeight);
                        iconsAdapter.setItems(icons);
                    }
                });
            } else {
                iconsAdapter.setItems(icons);
            }
        }
    }

    /**
     * 展示壁纸数据
     */
    private void showWallpapers(NotifyModel model) {
        // Same flow as showIcons, applied to wallpapers in a two-column grid.
        if (model.wallpaper == null || model.wallpaper.size() == 0) {
            setWallpaperVisible(false);
            return;
        }
        setWallpaperVisible(true);

        wallpapers.clear();
        for (WallpaperModel wallpaper : model.wallpaper) {
            wallpapers.add(wallpaper);
        }

        if (wallpaperAdapter != null) {
            if (wallpaperAdapter.getItemWidth() == 0) {
                wallpaperRecycler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Same sizing as the app grid: (width - 6 dp) / 2 wide and 1.732 times
                        // that tall.
                        int width = (wallpaperRecycler.getWidth() - DensityUtils.dpToPx(activity, 6f)) / 2;
                        wallpaperItemHeight = (int) (width * 1.732f);

                        wallpaperAdapter.setItemSize(width, wallpaperItemHeight);
                        wallpaperAdapter.setItems(wallpapers);
                    }
                });
            } else {
                wallpaperAdapter.setItems(wallpapers);
            }
        }


    }

    /**
     * Fetches notify data and then starts the local icon and wallpaper loads. Once wallpapers are
     * on screen, a call within an hour of the last one returns early and skips the local loads
     * too. A parse error, a non-success code or a request failure resets lastNotifyTime to 0, so
     * the next call is not throttled.
     */
    public void loadNotify() {
        // With no network the request is skipped, but loadIconsAndWallpapers still fires the
        // local icon and wallpaper loads.
        if (!NetworkUtils.isNetworkAvailable(AppConfig.getContext())) {
            loadIconsAndWallpapers();
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        if (wallpapers != null && wallpapers.size() != 0) {
            // For example, a call 2,400,000 ms after the last load is under the 3,600,000 ms
            // interval, so it returns.
            if (currentTimeMillis - lastNotifyTime < getRefreshInterval(1)) {
                Logger.debug("WARN:  --> Refresh notify interval is too short");
                return;
            }
        }
        // The timestamp is set before the request, so once wallpapers exist, later calls are
        // throttled even while this request is still in flight.
        lastNotifyTime = currentTimeMillis;

        Logger.debug(TAG + " load notify !!!");
        NotifyRequest notifyRequest = new NotifyRequest();
        Log.i(TAG, "url = " + notifyRequest.getUrl());

        notifyRequest.request(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, response);

                ResponseModel responseModel = new ResponseModel();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    responseModel.code = jsonObject.getInt("code");
                    responseModel.msg = jsonObject.getString("msg");
                    responseModel.result = jsonObject.getString("result");
                } catch (Exception e) {
                    lastNotifyTime = 0;
                    Logger.error(e);
                }

                if (responseModel.success()) {
                    try {
                        NotifyModel model = parseNotifyModel(responseModel.result);
                        showNotifyData(model);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                } else {
                    lastNotifyTime = 0;
                }
            }

            @Override
            public void onFailure() {
                Log.i("bpset", "fail ----");
                setPersonalizationVisible(false);
                lastNotifyTime = 0;
            }
        });
        // Runs right after the request is sent, not after the response, so the local lists fill
        // independently of the remote result.
        loadIconsAndWallpapers();
    }

    /**
     * Requests weather for the given location and renders the parsed Weather. A request failure
     * hides the weather card, and so does a null parse result, through showWeather.
     */
    public void loadWeatherByLocation(LocationModel location) {
        WeatherRequest weatherRequest = new WeatherRequest();
        weatherRequest.setLocation(location);

        weatherRequest.request(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                Weather weather = gson.fromJson(response, Weather.class);
                showWeather(weather);
            }

            @Override
            public void onFailure() {
                setWeatherVisible(false);
            }
        });
    }

    /**
     * Start times of the last notify and location loads, in epoch milliseconds. A value of 0 lets
     * the next call through.
     */
    private long lastNotifyTime = 0;
    private long lastLocationTime = 0;

    /**
     * Requests the location and then the weather for it. Unless isForce is set, a call less than
     * an hour after the last one returns early. lastLocationTime is set before the request and is
     * not reset on failure, so after a failed load the next unforced attempt waits the full hour;
     * refreshLocation forces a load.
     */
    public void loadWeather(boolean isForce) {
        long currentTimeMillis = System.currentTimeMillis();
        if (isForce || currentTimeMillis - lastLocationTime >= getRefreshInterval(1)) {
            lastLocationTime = currentTimeMillis;
        } else {
            Logger.debug("WARN:  --> Refresh notify interval is too short");
            return;
        }
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.request(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Re-enables the update area that refreshLocation disabled, both here on success
                // and in onFailure.
                if (updateUi != null)
                    updateUi.setClickable(true);
                Logger.debug("location = " + response);
                ResponseModel responseModel = new ResponseModel();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    responseModel.code = jsonObject.getInt("code");
                    responseModel.msg = jsonObject.getString("msg");
                    responseModel.result = jsonObject.getString("result");

                    if (responseModel.success()) {
                        // The update time is saved when the location request succeeds, before the
                        // weather request; showWeather later displays it.
                        SettingsManager.getInstance().setLastUpdateTime(System.currentTimeMillis());

                        Gson gson = new Gson();
                        LocationModel locationModel = gson.fromJson(responseModel.result, LocationModel.class);

                        if (locationModel != null) {
                            // Stored before the weather request so that showWeather can stamp it
                            // on the forecasts.
                            iconPrefix = locationModel.iconUrlPrefix;
                            loadWeatherByLocation(locationModel);
                        } else {
                            setWeatherVisible(false);
                        }
                    }
                } catch (JSONException e) {
                    // Only JSON errors reach here and hide the card; a non-success code leaves the
                    // card as it was.
                    setWeatherVisible(false);
                    Logger.error(e);
                }
            }

            @Override
            public void onFailure() {
                setWeatherVisible(false);
                if (updateUi != null)
                    updateUi.setClickable(true);
                Logger.warn("load Location failed");
            }
        });

    }

    private void hideErrorText() {
        if (errorText != null && errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The loaders must exist before initViews, since initViews calls loadData, which in
            // turn calls loadIconsAndWallpapers on them.
            ResManager<IconModel> iconManager = new ResManager<>();
            iconManager.setStrategy(0, iconListener);
            iconsLoader = iconManager;

            ResManager<WallpaperModel> wallpaperManager = new ResManager<>();
            wallpaperManager.setStrategy(1, wallpaperListener);
            wallpaperLoader = wallpaperManager;
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews(view);
        Logger.debug(TAG + ": onViewCreated : " + hashCode());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(TAG + ": onActivityCreated");
    }

    /**
     * Reads total memory and screen width before onCreateView, because initQuickAppSection,
     * initWeatherSection and getFreeMemoryPercent use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG + ": onCreate : " + hashCode());

        totalMemory = ImmersiveUtils.getTotalMemory(BpApplication.getInstance());
        screenWidth = DensityUtils.getScreenWidth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG + ": onCreateView : " + hashCode());
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.notify_page1, container, false);
        return rootView;
    }

    /**
     * Dismisses the dialog that ShowDialogTask may have shown.
     */
    @Override
    public void onDestroy() {
        Logger.debug(TAG + ": onDestroy : " + hashCode());

        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    @Override
    public void onDetach() {
        Logger.debug(TAG + ": onDetach : " + hashCode());
        super.onDetach();
    }

    @Override
    public void onStart() {
        Logger.debug(TAG + ": onStop");
        super.onStart();
    }

    /**
     * Also removes this fragment from the activity's support fragment manager.
     * commitAllowingStateLoss lets the removal commit even after the activity's state has been
     * saved.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null)
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        Logger.debug(TAG + ": onDestroyView : " + hashCode());
    }

    @Override
    public void onStop() {
        Logger.debug(TAG + ": onStop");
        super.onStop();
    }


    @Override
    public void onPause() {
        Logger.debug(TAG + ": onPause");
        super.onPause();
    }

    /**
     * The context must be an Activity; the cast throws ClassCastException otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;

        Logger.debug(TAG + ": onAttach : " + hashCode());
    }

    /**
     * Dispatches clicks from the section headers, the search bar, the clean tiles and the weather
     * update area by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wallpaper_more:
                if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromLauncher", true);
                    BpApplication.getHomeActivity().openActivity(ActMainActivity.class, bundle);


                }
                break;
            case R.id.iv_icon_more:
                // icon更多

                if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
                    BpApplication.getHomeActivity().openActivity(ThemeListActivity.class);
                }
                break;
            case R.id.iv_emoji_more:
                // emoji 更多
                if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
                    BpApplication.getHomeActivity().openActivity(EmojiActivity.class);
                }
                break;
            case R.id.rl_search:
                // 搜索
                EventTracker.logEvent("L_Notification", "search click", null, 0);
                if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {

                    BpApplication.getHomeActivity().openActivity(SearchActivity.class);
                }
                break;
            case R.id.rl_boost_clean://内存加速点击
                EventTracker.logEvent("L_Notification", "Boost_Click", null, 0);
                // Boost goes through the home activity when one exists and otherwise starts
                // BoostCleanActivity for a result. Junk clean always starts JunkCleanActivity from
                // this fragment's activity.
                if (AppUtils.isNotNull(BpApplication.getHomeActivity()))
                    BpApplication.getHomeActivity().cleanBoost(false, true);
                else {
                    if (activity != null) {
                        Intent intent = new Intent(activity, BoostCleanActivity.class);
                        intent.putExtra("fromleft", true);
                        // The request codes REQUEST_BOOST and REQUEST_JUNK tell boost and junk
                        // results apart in the activity's result handling.
                        activity.startActivityForResult(intent, HomeActivity.REQUEST_BOOST);

                    }
                }
                break;
            case R.id.rl_junk_clean:
                EventTracker.logEvent("L_Notification", "Clean_Click", null, 0);
                if (activity != null) {
                    Intent intent = new Intent(activity, JunkCleanActivity.class);
                    intent.putExtra("fromleft", true);
                    activity.startActivityForResult(intent, HomeActivity.REQUEST_JUNK);

                }
                break;
            case R.id.weather_update_ui:
                refreshLocation();
                break;
        }
    }

    /**
     * Uses the update area's clickable flag as an in-progress marker. A second tap while it is
     * false is ignored, and the location callbacks in loadWeather restore the flag. The forced
     * load bypasses the hourly throttle.
     */
    private synchronized void refreshLocation() {
        if (!updateUi.isClickable()) return;
        updateUi.setClickable(false);
        if (updateTimeText != null)
            updateTimeText.setText(activity.getString(R.string.updating));
        loadWeather(true);
    }

    /**
     * Removes the ad views from both containers and drops the ad references, so the scroll
     * listener cannot re-insert them until new ones are set. The dialog is dismissed only while
     * the activity is neither finishing nor destroyed.
     */
    @Override
    public void onPageHidden() {
        if (adContainer != null && adContainer.getChildCount() != 0) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
        if (topAdContainer != null && topAdContainer.getChildCount() != 0) {
            topAdContainer.removeAllViews();
            topAdContainer.setVisibility(View.GONE);
        }
        nativeAd = null;
        adView = null;

        if (dialog != null && dialog.isShowing()) {
            if (activity != null && activity instanceof Activity) {
                if (activity.isFinishing()) return;
                if (activity.isDestroyed()) return;
            }
            dialog.dismiss();
        }
    }

    /**
     * Each time the page is shown, it updates the offline banner, retries loadData under its
     * throttles and starts the dialog check. Any exception is printed.
     */
    @Override
    public void onPageShown() {
        EventTracker.logEvent("L_DeskTop", "Notify_UI", null, 0);

        try {
            if (!NetworkUtils.isNetworkAvailable(AppConfig.getContext())) {
                showErrorText(R.string.network_unavailable);
            } else {
                hideErrorText();

            }
            loadData();
            showDialogAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs DialogCheckTask with this fragment on the background executor. ShowDialogTask, built
     * from a DialogCheckTask, is what shows the dialog and stores it in dialog.
     */
    private void showDialogAsync() {
        Executors.getBackgroundExecutor().execute(new DialogCheckTask(this));
    }

    /**
     * Remembers the pack, then opens EmojiDetailActivity with it unless AdFrequencyLimiter reports
     * a limit. A null pack does nothing.
     */
    public void openSticker(StickerPack sticker) {
        if (sticker != null) {
            selectedStickerPack = sticker;
            if (AdFrequencyLimiter
                    .isLimited()) return;

            Bundle bundle = new Bundle();
            bundle.putParcelable("param_name", sticker);
            bundle.putBoolean("from_notify", true);
            startActivityWithBundle(EmojiDetailActivity.class, bundle);
        }
    }

    private StickerPack selectedStickerPack;

    /**
     * Same flow as openSticker, for an icon model, opening IconsActivity.
     */
    public void openIcon(IconModel model) {
        if (model != null) {
            selectedIcon = model;

            if (AdFrequencyLimiter
                    .isLimited()) return;

            Bundle bundle = new Bundle();
            bundle.putParcelable("iconModel", model);
            bundle.putBoolean("from_notify", true);
            startActivityWithBundle(IconsActivity.class, bundle);
        }
    }

    /**
     * Re-reads the saved quick apps into the existing slots and refreshes the adapter. If the
     * adapter does not exist yet, setApps throws and the exception is caught.
     */
    public void refreshQuickApps() {
        bindQuickAppPackages();
        try {
            quickAppAdapter.setApps(quickApps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 0: 10 分钟, 1: 1 小时, 其它: 0
    private long getRefreshInterval(int type) {
        // Only type 1, one hour, is requested in this class, by loadNotify and loadWeather.
        if (type == 0) {
            return 600000L;
        }
        if (type == 1) {
            return 3600000L;
        }
        return 0L;
    }
}
