/*
 * Lazily created singleton that supplies theme details. For this app's own package it zips
 * one-shot local and net reads of a ResManager cache. The merge prefers non-empty net data and
 * pushes it back through the cache when it differs from local. It then wraps the result in the
 * cache's strategy bean. Other packages are delegated to ThemeApi.getThemeDetail with the same
 * callback.
 */
package com.bp.module.themestore.detail;

import androidx.annotation.NonNull;

import base.framework.mvp.callback.ApiCallback;

import com.bp.api.ThemeApi;
import com.bp.global.base.app.AppContextHolder;
import com.bp.model.ThemeBean;
import com.bp.model.ThemeImgMode;
import com.bp.res.ResManager;
import com.bp.util.AppUtils;
import com.bp.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ThemeRepository {
    /**
     * Created on the first getInstance call and shared by all callers afterwards.
     */
    private static ThemeRepository instance;
    private ResManager<ThemeImgMode> cache;

    private ThemeRepository() {
        initCache();
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists.
     */
    public static ThemeRepository getInstance() {
        if (instance == null) {
            synchronized (ThemeRepository.class) {
                if (instance == null) {
                    instance = new ThemeRepository();
                }
            }
        }
        return instance;
    }

    private void initCache() {
        cache = new ResManager<>();
        // Runs once per instance, before any query can read the cache.
        cache.setStrategy(2, null);
    }

    private boolean isOwnPackage(String pkgName) {
        return AppUtils.isOwnPackage(pkgName);
    }

    /**
     * Emits the cached local list once, an empty list when there is none, and completes.
     */
    private Observable<List<ThemeImgMode>> loadLocal() {
        return Observable.create(emitter -> {
            List<ThemeImgMode> data = cache.readLocalList();
            if (data == null || data.isEmpty()) {
                emitter.onNext(new ArrayList<>());
            } else {
                Logger.debug("load from local");
                emitter.onNext(data);
            }
            emitter.onComplete();
        });
    }

    private Observable<List<ThemeImgMode>> loadRemote() {
        return Observable.create(new ObservableOnSubscribe<List<ThemeImgMode>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ThemeImgMode>> emitter) {
                // Like loadLocal, emits exactly one list and completes, so zip gets one pair and
                // produces one result.
                List<ThemeImgMode> data = cache.readNetList();
                if (data == null || data.isEmpty()) {
                    // an empty net result still lets the merge fall back to local data
                    emitter.onNext(new ArrayList<>());
                } else {
                    Logger.debug("load from net");
                    emitter.onNext(data);
                }
                emitter.onComplete();
            }
        });
    }

    @NonNull
    private BiFunction<List<ThemeImgMode>, List<ThemeImgMode>, List<ThemeImgMode>> mergeSources() {
        return (local, net) -> {
            Logger.debug("load data mergeData");
            // Example: with local [a] and net [a, b], net is returned; dispatchList runs only if
            // compareLists reports true. With net empty, local [a] is returned and the cache is
            // not updated.
            if (net != null && !net.isEmpty()) {
                boolean hasChange = cache.compareLists(local, net);

                if (hasChange) {
                    cache.dispatchList(net);
                }
                return net;
            } else {
                return local;
            }
        };
    }

    public void queryTheme(String pkgName, ApiCallback<ThemeBean> callback) {
        if (isOwnPackage(pkgName)) {
            Observable<List<ThemeImgMode>> observableLocal = loadLocal();
            Observable<List<ThemeImgMode>> observableRemote = loadRemote();
            observableRemote.doOnError(throwable -> throwable.printStackTrace());

            // Zip emits once both sources have emitted; an empty local list leaves the net data.
            Observable.zip(observableLocal, observableRemote, mergeSources())
                    .map(list -> {
                        // The list from the merge overwrites localImgList, and pkgName is replaced
                        // by this app's own package name rather than the requested one.
                        ThemeBean themeBean = cache.getStrategyResult();
                        themeBean.pkgName = AppContextHolder.getContext().getPackageName();
                        themeBean.localImgList = list;
                        return themeBean;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(callback.bindLifecycle())
                    .subscribe(callback);
        } else {
            ThemeApi.getThemeDetail(pkgName, callback);
        }
    }
}
