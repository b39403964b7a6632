/*
 * Keeps a list of resource models in step between a local JSON copy and a remote source, with a
 * strategy object deciding file locations, parsing, change detection and post-processing. Callers
 * choose a strategy with setStrategy, check for updates with checkUpdateAsync or hasChanged, which
 * set the changed flag, then call applyUpdate to merge the remote list into the local one, write
 * it to the cache file and report it to the listener. The raw local and remote texts are memoized
 * in cachedContent and remoteContent until reset clears them, so reads within one cycle do not
 * touch disk or network again. Background work runs on the shared executor, and listener callbacks
 * arrive on that thread.
 */
package com.bp.res;

import android.text.TextUtils;

import com.bp.BpApplication;
import com.bp.model.IconModel;
import com.bp.model.NotifyResModel;
import com.bp.model.WallpaperModel;
import com.bp.util.AppUtils;
import com.bp.util.Executors;
import com.bp.util.Logger;
import com.bp.util.NetworkUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResManager<T extends NotifyResModel> {
    /**
     * Receives onLoaded, onChanged and onError; it is set together with the strategy.
     */
    private IconComposer<T> listener;
    /**
     * Null until setStrategy is called with 0, 1 or 2; other codes keep the previous strategy.
     * With a null strategy, readLocalList hits a NullPointerException, reports onError and returns
     * null.
     */
    private ResStrategy strategy;
    private String remoteContent;
    /**
     * Once set, it stays true until a successful applyUpdate or reset clears it.
     */
    private boolean changed;
    private String cachedContent;

    public void dispatchList(List<T> list) {
        if (strategy != null) {
            strategy.processList(list);
        }
    }

    /**
     * Does nothing without a network or a listener. When a change was already found it only logs,
     * so onChanged fires once for each detection.
     */
    public void checkUpdateAsync() {
        if (NetworkUtils.isNetworkAvailable(BpApplication.getContext())) {
            if (listener != null) {
                if (changed) {
                    Logger.debug("BpResManager checkUpdate haschanged:" + changed);
                } else {
                    Executors.getBackgroundExecutor().execute(new Runnable() {
                        public void run() {
                            try {
                                List<T> local = ResManager.this.readLocalList();
                                List<T> netlist = ResManager.this.readNetList();
                                boolean hasChange = ResManager.this.compareLists(local, netlist);
                                Logger.debug("BpResManager checkUpdate haschanged:" + hasChange);
                                if (hasChange) {
                                    ResManager.this.changed = true;
                                    ResManager.this.listener.onChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ResManager.this.listener.onError();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Synchronous form of checkUpdateAsync: the remote fetch runs on the caller's thread. Without
     * a network it returns false even if changed is already true, and on an exception it returns
     * the current flag.
     */
    public boolean hasChanged() {
        if (NetworkUtils.isNetworkAvailable(BpApplication.getContext())) {
            if (listener != null) {
                if (changed) {
                    Logger.debug("BpResManager checkUpdate haschanged:" + changed);
                    return changed;
                } else {
                    try {
                        List<T> local = ResManager.this.readLocalList();
                        List<T> netlist = ResManager.this.readNetList();
                        boolean hasChange = ResManager.this.compareLists(local, netlist);
                        Logger.debug("BpResManager checkUpdate haschanged:" + hasChange);
                        if (hasChange) {
                            changed = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return changed;
                }
            }
        }
        return false;
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the caller
     * assigns the result. Only a CustomStrategy result is returned.
     */
    public <R> R getStrategyResult() {
        if (strategy instanceof CustomStrategy) {
            return (R) strategy.getResult();
        }
        return null;
    }

    /**
     * Code 0 selects icons, 1 wallpapers and 2 the custom strategy. It returns this so calls can
     * be chained.
     */
    public ResManager setStrategy(int strategy, IconComposer<T> listener) {
        this.listener = listener;
        if (strategy == 0) {
            this.strategy = new IconStrategy();
        } else if (strategy == 1) {
            this.strategy = new WallpaperLoader();
        } else if (strategy == 2) {
            this.strategy = new com.bp.res.CustomStrategy();
        }
        return this;
    }

    public boolean compareLists(List<T> oldLocal, List<T> newNet) {
        return strategy != null ? strategy.hasChanged(oldLocal, newNet) : false;
    }

    /**
     * Sources in order: the memoized text, then the cache file, then the bundled asset.
     * onAssetLoaded is called only when the asset was used. Returns null when no text is found or
     * parsing fails.
     */
    public List<T> readLocalList() {
        try {
            if (TextUtils.isEmpty(cachedContent)) {
                File cacheFile = new File((strategy.getCacheDirPath() + strategy.getFileName()));
                // without a cached copy, fall back to the bundled asset
                if (!cacheFile.exists()) {
                    String configPath = strategy.getAssetDir() + strategy.getFileName();
                    cachedContent = AppUtils.readAssetText(BpApplication.getContext(), configPath);
                    if (!TextUtils.isEmpty(cachedContent)) {
                        strategy.onAssetLoaded(cachedContent);
                    }
                } else {
                    cachedContent = AppUtils.readFileText(cacheFile.getAbsolutePath());
                }
            }
            if (!TextUtils.isEmpty(cachedContent)) {
                return strategy.parseList(cachedContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        }
        return null;
    }

    /**
     * The listener can receive null when nothing could be read.
     */
    public void loadListAsync() {
        Executors.getBackgroundExecutor().execute(new Runnable() {
            public void run() {
                List<T> list = readLocalList();
                if (ResManager.this.listener != null) {
                    ResManager.this.listener.onLoaded(list);
                }
            }
        });
    }

    /**
     * Unlike readLocalList, a failure here is not reported to the listener; the method just
     * returns null.
     */
    public List<T> readNetList() {
        try {
            if (TextUtils.isEmpty(remoteContent)) {
                remoteContent = strategy.fetchRemote();
            }
            if (!TextUtils.isEmpty(remoteContent)) {
                return strategy.parseList(remoteContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matching uses T.equals through contains and indexOf. Matched wallpapers take the new paths,
     * level and weight when checkResChanged reports a difference. Matched icons always take
     * updateTime and level, and take a path only when its extracted name differs. Both lists are
     * changed in place: old [A, B] with new [B', C] updates B from B', cuts newList to [C] and
     * returns [A, B, C]. A null input gives a new empty list.
     */
    public List<T> mergeLists(List<T> oldList, List<T> newList) {
        if (oldList != null && newList != null) {
            try {
                if (strategy instanceof WallpaperLoader) {
                    for (T model : oldList) {
                        if (model instanceof WallpaperModel) {
                            WallpaperModel wm = ((WallpaperModel) model);
                            if (newList.contains(wm)) {
                                WallpaperModel tmpWm = ((WallpaperModel) (newList.get(newList.indexOf(wm))));
                                if (wm.checkResChanged(tmpWm)) {
                                    wm.guidePath = tmpWm.guidePath;
                                    wm.resPath = tmpWm.resPath;
                                    wm.guidePath = tmpWm.guidePath;
                                    wm.moviePath = tmpWm.moviePath;
                                    wm.resPath = tmpWm.resPath;
                                    wm.level = tmpWm.level;

                                    wm.weight = tmpWm.weight;
                                }
                            }
                        }
                    }
                } else if (strategy instanceof IconStrategy) {
                    for (T model : oldList) {
                        if (model instanceof IconModel) {
                            IconModel iconModel = (IconModel) model;
                            int itemIndex = newList.indexOf(iconModel);
                            if (itemIndex != -1) {
                                iconModel.updateTime = ((IconModel) newList.get(itemIndex)).updateTime;
                            }

                            if (newList.contains(iconModel)) {
                                IconModel newData = (IconModel) newList.get(newList.indexOf(iconModel));
                                String oldPreviewName = strategy.extractName(iconModel.previewPath);
                                String newPreviewName = strategy.extractName(newData.previewPath);
                                if (!oldPreviewName.equals(newPreviewName)) {
                                    iconModel.previewPath = newData.previewPath;
                                }
                                String oldResName = strategy.extractName(iconModel.resourcePath);
                                String newResName = strategy.extractName(newData.resourcePath);
                                if (!oldResName.equals(newResName)) {
                                    iconModel.resourcePath = newData.resourcePath;
                                }
                                iconModel.level = newData.level;
                            }
                        }
                    }
                }
                // Items already present are removed from the new list, so only the new ones are
                // appended.
                newList.removeAll(oldList);
                oldList.addAll(newList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If an exception stops the loop, the partly merged old list is still returned.
            return oldList;
        } else {
            return new ArrayList<>();
        }
    }

    public void reset() {
        changed = false;
        remoteContent = "";
        // Empty strings and null both pass TextUtils.isEmpty, so the next reads reload from file
        // and network.
        cachedContent = "";
    }

    /**
     * With no pending change, the local list is read and delivered on the caller's thread.
     * Otherwise the work moves to the background. Only a non-empty merge result is written and
     * clears changed, so an empty result leaves it set for a retry that reuses the memoized remote
     * text.
     */
    public void applyUpdate() {
        Logger.debug("res update begin");
        if (!changed) {
            Logger.debug("res update return");
            List<T> result = readLocalList();
            if (result != null && listener != null) {
                listener.onLoaded(result);
            }
            return;
        } else {
            Executors.getBackgroundExecutor().execute(new Runnable() {

                public void run() {
                    try {
                        List<T> oldList = readLocalList();
                        List<T> newList = readNetList();
                        // The strategy sees the parsed network list before the merge; if the fetch
                        // failed, it gets null.
                        strategy.processList(newList);
                        List<T> result = mergeLists(oldList, newList);
                        if (result != null && result.size() > 0) {
                            Logger.debug("res update cacheNetFile");
                            String json = new Gson().toJson(result);
                            // This is the same path readLocalList checks first, so the merged list
                            // replaces the bundled asset from then on.
                            AppUtils.writeStringToFile(json, (strategy.getCacheDirPath() + strategy.getFileName()));
                            // The memo is replaced so that later readLocalList calls return the
                            // merged list without reading the file.
                            cachedContent = json;
                            if (listener != null) {
                                listener.onLoaded(result);
                            }
                            changed = false;
                        }
                    } catch (Exception e) {
                        // Failures are reported only through onError; no stack trace is printed
                        // here.
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                }
            });
        }
    }
}
