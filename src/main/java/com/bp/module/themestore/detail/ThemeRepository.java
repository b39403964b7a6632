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
import com.uber.autodispose.m;

import f.b.i_2;
import f.b.k;
import f.b.l;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton holding one shared ResManager cache.
 */
public class ThemeRepository {
    private static ThemeRepository instance;
    private ResManager<ThemeImgMode> cache;

    private ThemeRepository() {
        initCache();
    }

    /**
     * Double-checked locking; instance is not volatile, so publication relies on the constructor
     * finishing before the assignment is seen.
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
        cache.setStrategy(2, null);
    }

    private boolean isInstalled(String pkgName) {
        return AppUtils.isOwnPackage(pkgName);
    }

    /**
     * Emits the cached local list once, or fails when it is null or empty; it never calls
     * onComplete.
     */
    private i_2<List<ThemeImgMode>> loadLocal() {
        return i_2.k(emitter -> {
            List<ThemeImgMode> data = cache.readLocalList();
            if (data == null || data.isEmpty()) {
                emitter.onError(new Exception("local data is null"));
            } else {
                Logger.log("load from local");
                emitter.onNext(data);
            }
        });
    }

    /**
     * Always emits exactly one list, possibly empty, so the zip with local data can produce a
     * result.
     */
    private i_2<List<ThemeImgMode>> loadRemote() {
        return i_2.k(new l<List<ThemeImgMode>>() {
            @Override
            public void a(k<List<ThemeImgMode>> emitter) {
                List<ThemeImgMode> data = cache.readNetList();
                if (data == null || data.isEmpty()) {
                    // an empty net result still lets the merge fall back to local data
                    emitter.onNext(new ArrayList<>());
                } else {
                    Logger.log("load from net");
                    emitter.onNext(data);
                }
            }
        });
    }

    /**
     * Prefers non-empty net data; compareLists decides whether the net list is dispatched into the
     * cache before it is returned.
     */
    @NonNull
    private f.b.t.b_2<List<ThemeImgMode>, List<ThemeImgMode>, List<ThemeImgMode>> mergeSources() {
        return (local, net) -> {
            Logger.log("load data mergeData");
            if (net != null && !net.isEmpty()) {
                boolean noDiff = cache.compareLists(local, net);

                if (noDiff) {
                    cache.dispatchList(net);
                }
                return net;
            } else {
                return local;
            }
        };
    }

    /**
     * For the app's own package the detail comes from local and net data; any other package is
     * queried through the API.
     */
    public void queryTheme(String pkgName, ApiCallback<ThemeBean> callback) {
        if (isInstalled(pkgName)) {
            i_2<List<ThemeImgMode>> observableLocal = loadLocal();
            i_2<List<ThemeImgMode>> observableRemote = loadRemote();
            // The returned observable is discarded, so this error logger has no effect on the
            // zipped stream.
            observableRemote.n(throwable -> throwable.printStackTrace());

            // Zip emits only when both sources have emitted, so an empty local cache fails the
            // whole query even if net data exists.
            m lifecycleObservable = (m) i_2.O(observableLocal, observableRemote, mergeSources())
                    .z(list -> {
                        // The bean is taken from the cache strategy and its package name is
                        // overwritten with the running app's.
                        ThemeBean themeBean = (ThemeBean) cache.getStrategy();
                        themeBean.pkgName = AppContextHolder.getContext().getPackageName();
                        themeBean.localImgList = list;
                        return themeBean;
                    })
                    .K(f.b.x.a_2.a())
                    .B(f.b.r.b.a_2.a())
                    .l(callback::onComplete)
                    .c(callback.bindLifecycle());
            lifecycleObservable.a(callback);
        } else {
            ThemeApi.getThemeDetail(pkgName, callback);
        }
    }
}
