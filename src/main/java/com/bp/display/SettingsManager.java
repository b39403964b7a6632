/*
 * Typed getters and setters over the launcher's preference store, each keyed by a string resource,
 * cover grid sizes, colors, switches, stored package names and timestamps. Reads go through the
 * inherited helpers with a default per setting. Writes go either through inherited setters or
 * through prefs.edit() with commit, which stores the value before returning. Some results are
 * derived rather than returned as stored: the animation speed, the theme id cut from the icon
 * series, and gesture actions matched against quick actions and the app list. Managers share only
 * the stored preferences, since getInstance builds a fresh one on each call.
 */
package com.bp.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.bp.BpApplication;
import com.bp.launcher.opoc.preference.SharedPreferencesStore;

import java.util.ArrayList;
import java.util.Arrays;

import live.wallpaper.t910000536.R;

/**
 * Every accessor uses the inherited prefs and context fields, and every key comes from a string
 * resource id, either passed straight to the inherited helpers or turned into text with
 * context.getString first.
 */
public class SettingsManager extends SharedPreferencesStore {
    /**
     * getInstance and AppConfig both build managers through this constructor, so they all pass the
     * same store name "app".
     */
    public SettingsManager(Context c) {
        super(c, "app");
    }

    public ArrayList<QuickActions.QuickAction> getMinibarActions() {
        ArrayList<QuickActions.QuickAction> result = new ArrayList<>();
        // While the key has never been written, the result is every entry of QuickActions.actions
        // in declared order; once any list is saved, even an empty one, only the saved entries
        // count.
        if (!prefs.contains(context.getString(R.string.pref_key__minibar_items))) {
            result.addAll(Arrays.asList(QuickActions.actions));
            return result;
        }
        for (String type : getStringList(R.string.pref_key__minibar_items)) {
            // Stored type names that findAction does not know are dropped, so three saved names
            // with one unknown give two actions.
            QuickActions.QuickAction action = QuickActions.findAction(type);
            if (action != null)
                result.add(action);
        }
        return result;
    }

    public static SettingsManager getInstance() {
        // Builds a new manager over the application context on every call; nothing is cached here.
        return new SettingsManager(BpApplication.getContext());
    }


    @SuppressLint("ApplySharedPref")
    public long getActiveReportTimestamp() {
        // 0 when no report time has been stored.
        return getLongByKey(context.getString(R.string.pref_key_active_report_timestamp), 0);
    }

    @SuppressLint("ApplySharedPref")
    public void setActiveReportTimestamp(long val) {
        // commit writes synchronously, which is what the lint suppression on these accessors
        // allows.
        prefs.edit().putLong(context.getString(R.string.pref_key_active_report_timestamp), val).commit();
    }

    public boolean isMinibarEnabled() {
        return getBool(R.string.pref_key__minibar_enable, true);
    }

    public boolean isSearchBarEnabled() {
        return getBool(R.string.pref_key__search_bar_enable, true);
    }

    public boolean isFirstStart() {
        // Defaults to true, so a fresh install counts as a first start until setFirstStart(false)
        // is committed; AppConfig reads it once and clears it in its constructor.
        return getBool(R.string.pref_key__first_start, true);
    }


    public String getThemeMode() {
        return getString(R.string.pref_key__theme, "0");
    }

    public int getThemeColor() {
        // Transparent while no color is stored, so the home screen keeps showing the wallpaper.
        return getInt(R.string.pref_key__primary_color, Color.TRANSPARENT);
    }

    public int getOverallAnimationSpeed() {
        // Returns 100 minus the stored modifier: unset gives 100 - 80 = 20, a stored 30 gives 70.
        return 100 - getInt(R.string.pref_key__overall_animation_speed_modifier, 80);
    }

    public boolean isGestureFeedback() {
        return getBool(R.string.pref_key__gesture_feedback, false);
    }

    public boolean isGestureQuickSwipe() {
        return getBool(R.string.pref_key__gesture_quick_swipe, true);
    }

    public Object getGestureSwipeUp() {
        // Each gesture getter returns what getActionIntent resolves: a QuickActions.QuickAction,
        // an Intent, or null.
        return getActionIntent(R.string.pref_key__gesture_swipe_up);
    }

    public Object getGestureSwipeDown() {
        return getActionIntent(R.string.pref_key__gesture_swipe_down);
    }

    public Object getGestureUnpinch() {
        return getActionIntent(R.string.pref_key__gesture_unpinch);
    }

    public Object getGesturePinch() {
        return getActionIntent(R.string.pref_key__gesture_pinch);
    }

    public Object getGestureDoubleTap() {
        return getActionIntent(R.string.pref_key__gesture_double_tap);
    }

    public boolean isRewardEnabled() {
        return getBoolByKey(context.getString(R.string.pref_key__rewarded_video_switch), true);
    }

    public boolean isSearchBarShowHiddenApps() {
        return getBool(R.string.pref_key__search_bar_show_hidden_apps, false);
    }

    public int getDesktopColumns() {
        return getInt(R.string.pref_key__desktop_columns, 4);
    }

    public int getDesktopRows() {
        return getInt(R.string.pref_key__desktop_rows, 6);
    }

    public int getDockColumns() {
        return getInt(R.string.pref_key__dock_columns, 5);
    }

    public int getDockRows() {
        return getInt(R.string.pref_key__dock_rows, 1);
    }

    public int getIconSize() {
        return getInt(R.string.pref_key__icon_size, 48);
    }

    public int getDesktopIconSize() {
        // Desktop and drawer share the one icon size setting, 48 when unset.
        return getIconSize();
    }

    public int getDrawerIconSize() {
        return getIconSize();
    }

    public boolean isDesktopShowLabel() {
        return getBool(R.string.pref_key__desktop_show_label, true);
    }

    public boolean isDesktopShowGrid() {
        return getBool(R.string.pref_key__desktop_show_grid, true);
    }

    public boolean isDesktopLock() {
        return getBool(R.string.pref_key__desktop_lock, false);
    }

    public boolean isDesktopShowPositionIndicator() {
        return getBool(R.string.pref_key__desktop_show_position_indicator, true);
    }

    public int getDesktopInsetColor() {
        // The fallback comes from a color resource, looked up on each call.
        return getInt(R.string.pref_key__desktop_inset_color, ContextCompat.getColor(context, R.color.transparent));
    }

    public boolean isDockEnabled() {
        return getBool(R.string.pref_key__dock_enable, true);
    }

    public boolean isDockShowLabel() {
        return getBool(R.string.pref_key__dock_show_label, true);
    }

    public int getDockBackgroundColor() {
        return getInt(R.string.pref_key__dock_background_color, Color.TRANSPARENT);
    }

    public boolean isDrawerShowLabel() {
        return getBool(R.string.pref_key__drawer_show_label, true);
    }

    public boolean isDrawerCardEnabled() {
        return getBool(R.string.pref_key__drawer_show_card_view, true);
    }

    public int getDrawerColumns() {
        return getInt(R.string.pref_key__drawer_columns, 5);
    }

    public int getDrawerRows() {
        return getInt(R.string.pref_key__drawer_rows, 6);
    }

    public int getDrawerCardColor() {
        return getInt(R.string.pref_key__drawer_card_color, Color.WHITE);
    }

    public int getDrawerLabelColor() {
        return getInt(R.string.pref_key__drawer_label_color, Color.WHITE);
    }

    public int getDesktopCurrentPosition() {
        return getInt(R.string.pref_key__desktop_current_position, 0);
    }

    public int getBackgroundColor() {
        return getInt(R.string.pref_key__desktop_background_color, Color.TRANSPARENT);
    }

    public boolean isIconAboveLabel() {
        return getBool(R.string.pref_key__desktop_search_use_grid, false);
    }

    public int getDrawerMode() {
        // The drawer style is read through getIntOfStringPref, with 1 as the default.
        return getIntOfStringPref(R.string.pref_key__drawer_style, 1);
    }

    public ArrayList<String> getHiddenApps() {
        // The hidden apps are one string list under one key; setHiddenApps replaces the whole
        // list.
        return getStringList(R.string.pref_key__hidden_apps);
    }

    public void setHiddenApps(ArrayList<String> apps) {
        setStringList(R.string.pref_key__hidden_apps, apps);
    }

    public boolean isDesktopFullscreen() {
        return getBool(R.string.pref_key__desktop_fullscreen, false);
    }

    @SuppressLint("ApplySharedPref")
    public void setFirstStart(boolean firstStart) {
        prefs.edit().putBoolean(context.getString(R.string.pref_key__first_start), firstStart).commit();
    }

    public void setMinibarActions(ArrayList<String> items) {
        setStringList(R.string.pref_key__minibar_items, items);
    }

    public void setMinibarEnabled(boolean enabled) {
        setBool(R.string.pref_key__minibar_enable, enabled);
    }

    public void setDesktopLock(boolean desktopLock) {
        setBool(R.string.pref_key__desktop_lock, desktopLock);
    }

    public void setDesktopCurrentPosition(int position) {
        setInt(R.string.pref_key__desktop_current_position, position);
    }

    @SuppressLint("ApplySharedPref")
    public void setLauncherGameUrl(String url) {
        prefs.edit().putString(context.getString(R.string.pref_key__launcher_game_url), url).commit();
    }

    @SuppressLint("ApplySharedPref")
    public String getLauncherGameUrl() {
        // null when no url has been stored.
        return getStringByKey(context.getString(R.string.pref_key__launcher_game_url), null);
    }

    @SuppressLint("ApplySharedPref")
    public void setUploadPermissionAsked(boolean asked) {
        // Shares its key with isUploadAppsPermission, so marking the request as asked makes that
        // getter return true.
        prefs.edit().putBoolean(context.getString(R.string.pref_key__upload_apps_permission), asked).commit();
    }

    @SuppressLint("ApplySharedPref")
    public boolean isAddDefaultApp() {
        return getBoolByKey(context.getString(R.string.pref_key__add_default_app), false);
    }

    @SuppressLint("ApplySharedPref")
    public void setAddDefaultApp(boolean added) {
        prefs.edit().putBoolean(context.getString(R.string.pref_key__add_default_app), added).commit();
    }

    @SuppressLint("ApplySharedPref")
    public boolean isAddDefaultDock() {
        return getBoolByKey(context.getString(R.string.pref_key__add_default_dock), false);
    }

    @SuppressLint("ApplySharedPref")
    public void setAddDefaultDock(boolean added) {
        prefs.edit().putBoolean(context.getString(R.string.pref_key__add_default_dock), added).commit();
    }

    @SuppressLint("ApplySharedPref")
    public boolean isAddDefaultFolder() {
        return getBoolByKey(context.getString(R.string.pref_key__add_default_folder), false);
    }

    @SuppressLint("ApplySharedPref")
    public void setAddDefaultFolder(boolean added) {
        prefs.edit().putBoolean(context.getString(R.string.pref_key__add_default_folder), added).commit();
    }

    @SuppressLint("ApplySharedPref")
    public boolean isUploadAppsPermission() {
        return getBoolByKey(context.getString(R.string.pref_key__upload_apps_permission), false);
    }

    @SuppressLint("ApplySharedPref")
    public String getIconSeries() {
        // null until a series is stored; IconStorage.getIconDir then returns "" and getThemeId
        // falls back to the default id.
        return getStringByKey(context.getString(R.string.pref_key__icon_series), null);
    }

    @SuppressLint("ApplySharedPref")
    public void setIconSeries(String series) {
        prefs.edit().putString(context.getString(R.string.pref_key__icon_series), series).commit();
    }

    public String getThemeId() {
        // An icon series is named <type>_<id> and its files are lwp_<id>_*.png.
        String series = getIconSeries();
        // The id is everything after the first underscore: "classic_42" gives "42", "a_b_c" gives
        // "b_c"; a null series or one without an underscore gives the default_icon_id resource.
        if (series != null && series.indexOf('_') >= 0)
            return series.substring(series.indexOf('_') + 1);
        return context.getString(R.string.default_icon_id);
    }

    public String getWallpaperId() {
        // The wallpaper id is the theme id, so both follow the stored icon series.
        return getThemeId();
    }

    @SuppressLint("ApplySharedPref")
    public long getLastUpdateTime() {
        // The update time and the city are stored under separate keys; the getters give 0 or null
        // for a value never written.
        return getLongByKey(context.getString(R.string.pref_key__location_update), 0);
    }

    @SuppressLint("ApplySharedPref")
    public void setLastUpdateTime(long val) {
        prefs.edit().putLong(context.getString(R.string.pref_key__location_update), val).commit();
    }

    @SuppressLint("ApplySharedPref")
    public void setCity(String city) {
        prefs.edit().putString(context.getString(R.string.pref_key__location_city), city).commit();
    }

    @SuppressLint("ApplySharedPref")
    public String getCityName() {
        return getStringByKey(context.getString(R.string.pref_key__location_city), null);
    }

    @SuppressLint("ApplySharedPref")
    public String getFacebookPackage() {
        // These stored package names are only read in this class; each getter returns null when
        // nothing is stored under its key.
        return getStringByKey(context.getString(R.string.pref_key__launcher_fb), null);
    }

    @SuppressLint("ApplySharedPref")
    public String getPlayStorePackage() {
        return getStringByKey(context.getString(R.string.pref_key__launcher_gp), null);
    }

    @SuppressLint("ApplySharedPref")
    public String getMapsPackage() {
        return getStringByKey(context.getString(R.string.pref_key__launcher_gmaps), null);
    }

    @SuppressLint("ApplySharedPref")
    public String getChromePackage() {
        return getStringByKey(context.getString(R.string.pref_key__launcher_chrome), null);
    }

    @SuppressLint("ApplySharedPref")
    public String getYoutubePackage() {
        return getStringByKey(context.getString(R.string.pref_key__launcher_youtube), null);
    }

    @SuppressLint("ApplySharedPref")
    public boolean isLoadInterAdEmoji() {
        return getBoolByKey(context.getString(R.string.pref_key__load_inter_ad_emoji), false);
    }

    public String getEmojiList() {
        // The emoji list is kept as one string, null when unset; setEmojiList commits it
        // synchronously.
        return getStringByKey(context.getString(R.string.pref_key__emoji_list), null);
    }

    public void setEmojiList(String list) {
        prefs.edit().putString(context.getString(R.string.pref_key__emoji_list), list).commit();
    }

    // Resolves the stored value to a quick action or to an installed app's intent; clears the preference if neither exists
    public Object getActionIntent(int prefKey) {
        String quickActionIntent = getString(prefKey, "");
        // Quick actions are matched first; only a value that names none of them is parsed as an
        // intent URI.
        Object action = QuickActions.findAction(quickActionIntent);
        if (action == null) {
            action = UiUtils.parseIntentUri(quickActionIntent);
            // A parsed intent that the app list manager cannot find counts as unresolved, the same
            // as an unknown quick action.
            if (AppListManager.getInstance(context).findApp((Intent) action) == null)
                action = null;
        }
        // An unresolved value is removed from the store, so this getter writes as a side effect
        // and later reads no longer see the old value.
        if (action == null)
            setString(prefKey, null);
        return action;
    }

    @SuppressLint("ApplySharedPref")
    public void setWallpaperPath(String path) {
        prefs.edit().putString(context.getString(R.string.pref_key__wallaper_path), path).commit();
    }

    @SuppressLint("ApplySharedPref")
    public long getBoostLastTime() {
        // 0 when no boost time has been stored.
        return getLongByKey(context.getString(R.string.pref_key__boost_last_time), 0);
    }

    @SuppressLint("ApplySharedPref")
    public void setBoostLastTime(long val) {
        prefs.edit().putLong(context.getString(R.string.pref_key__boost_last_time), val).commit();
    }

    public boolean isLauncherRetryEnabled() {
        // Reads the key that setDefaultLauncherRequested writes, so each request sets this switch
        // to the same value.
        return getBoolByKey(context.getString(R.string.pref_key__pop_set_launcher_enable), false);
    }

    @SuppressLint("ApplySharedPref")
    public void setDefaultLauncherRequested(boolean val) {
        prefs.edit().putBoolean(context.getString(R.string.pref_key__pop_set_launcher_enable), val).commit();
    }

    @SuppressLint("ApplySharedPref")
    public void setLastLauncherDialogTime(long val) {
        prefs.edit().putLong(context.getString(R.string.pref_key__pop_set_launcher_timestamp), val).commit();
    }

    @SuppressLint("ApplySharedPref")
    public long getLastLauncherDialogTime() {
        // 0 when the dialog time has never been stored.
        return getLongByKey(context.getString(R.string.pref_key__pop_set_launcher_timestamp), 0);
    }


    public boolean hasChosenWallpaper() {
        // false until setWallpaperChosen(true) is written under the same key.
        return getBoolByKey(context.getString(R.string.pref_key__pop_set_choice_wallpaper), false);
    }

    public void setWallpaperChosen(boolean val) {
        prefs.edit().putBoolean(context.getString(R.string.pref_key__pop_set_choice_wallpaper), val).commit();
    }


}
