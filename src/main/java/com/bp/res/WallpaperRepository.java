/*
 * Keeps one app-wide source of wallpaper lists for a single listener. refresh reads the stored
 * list through a ResManager, loadByType sends a request for a type and package and parses the
 * answer with a WallpaperLoader; both run on the background executor and end in deliver. deliver
 * marks each wallpaper whose package was saved as unlocked before handing the list on, so unlocks
 * survive a reload from either source.
 */
package com.bp.res;

import android.content.Context;
import android.content.SharedPreferences;

import com.bp.BpApplication;
import com.bp.download.WallpaperRequest;
import com.bp.model.WallpaperModel;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.util.Executors;
import com.bp.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The wallpaper carousel's list: the cached list (or the bundled one) first, then the content
 * server's. Wallpapers unlocked by a rewarded video are remembered by package and stay unlocked.
 * The listener is called on a work thread.
 */
public class WallpaperRepository {
    private static WallpaperRepository instance;

    /**
     * Used here only to reset and read the stored list.
     */
    private final ResManager<WallpaperModel> cache = new ResManager<WallpaperModel>().setStrategy(1, null);
    private final WallpaperLoader loader = new WallpaperLoader();
    /**
     * Read once into a local before each call, so a listener swapped from another thread cannot
     * become null between the check and the call.
     */
    private WallpaperLoadListener listener;

    public interface WallpaperLoadListener {
        void onLoaded(List<WallpaperModel> wallpapers, boolean fromCache);

        void onFailed();
    }

    private WallpaperRepository() {
    }

    public static synchronized WallpaperRepository getInstance() {
        if (instance == null) {
            instance = new WallpaperRepository();
        }
        return instance;
    }

    public void setLoadListener(WallpaperLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Delivers the cached list, read again from disk; an empty list when there is none.
     */
    public void refresh() {
        Executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                cache.reset();
                List<WallpaperModel> list = cache.readLocalList();
                // No stored list still yields onLoaded, with an empty list, rather than no call.
                deliver(list != null ? list : new ArrayList<WallpaperModel>(), true);
            }
        });
    }

    /**
     * Fetches the list of this type for this package from the content server.
     */
    public void loadByType(final int type, final String pkgName) {
        Executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("pkgName", pkgName);
                WallpaperRequest request = new WallpaperRequest();
                request.setParams(params);
                // Holder the callback fills with the parsed list; stays empty when the request
                // fails or the answer is unusable.
                final List<List<WallpaperModel>> result = new ArrayList<>();
                // On this work thread the request answers before it returns.
                request.request(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("code") == 0) {
                                List<WallpaperModel> list = loader.parseList(object.getString("result"));
                                if (list != null) {
                                    result.add(list);
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }

                    @Override
                    public void onFailure() {
                        Logger.warn("wallpaper list request failed");
                    }
                });
                // Any of these leads to onFailed: no answer, a nonzero code, text that does not
                // parse, or an empty list.
                if (result.isEmpty() || result.get(0).isEmpty()) {
                    WallpaperLoadListener l = listener;
                    if (l != null) {
                        l.onFailed();
                    }
                } else {
                    deliver(result.get(0), false);
                }
            }
        });
    }

    public void saveUnlocked(WallpaperModel model) {
        // Marks the model now and records its package, so later lists mark every wallpaper with
        // that package as unlocked too.
        model.unLock = 1;
        unlockedPrefs().edit().putBoolean(model.pkgName, true).apply();
    }

    private SharedPreferences unlockedPrefs() {
        return BpApplication.getContext().getSharedPreferences("wallpaper_unlocked", Context.MODE_PRIVATE);
    }

    private void deliver(List<WallpaperModel> list, boolean fromCache) {
        SharedPreferences unlocked = unlockedPrefs();
        for (WallpaperModel model : list) {
            // A wallpaper without a package is never marked from the store; its unLock value is
            // left as it came.
            if (model.pkgName != null && unlocked.getBoolean(model.pkgName, false)) {
                model.unLock = 1;
            }
        }
        WallpaperLoadListener l = listener;
        if (l != null) {
            l.onLoaded(list, fromCache);
        }
    }
}
