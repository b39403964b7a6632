/*
 * Connects ThemeDetailView to the theme data sources. Lists come from ThemeApi, and a single
 * theme's details come from ThemeRepository. Applying a theme forks on whether the package is this
 * app's own. The own package runs a local check through an RxJava chain. Any other package is sent
 * to the Play Store with a referrer. Results reach the view only through its show methods, inside
 * the callbacks.
 */
package com.bp.module.themestore.detail;

import base.framework.mvp.BasePresenter;
import base.framework.mvp.callback.ApiCallback;

import com.bp.api.ThemeApi;
import com.bp.base.ResponseCallback;
import com.bp.global.base.app.AppContextHolder;
import com.bp.model.ThemeBean;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.lwp.mvp.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import live.wallpaper.t910000536.R;

public class ThemeDetailPresenter extends BasePresenter<ThemeDetailView> {
    public ThemeDetailPresenter(ThemeDetailView view) {
        super(view);
    }

    /**
     * Emits true once and completes, so the apply chain in applyTheme always ends in
     * showApplySuccess. The bean argument is not read.
     */
    private Observable<Boolean> buildApplyCheck(ThemeBean bean) {

        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
    }

    public void loadThemeList(int page, String type) {
        ThemeApi.getThemeList(page, type, new ResponseCallback<List<ThemeBean>>(view) {
            @Override
            protected void onSuccess(List<ThemeBean> data) {
                // The inherited ResponseCallback handling runs first, then the list goes to the
                // view unchanged.
                super.onSuccess(data);
                view.showThemeList(data);
            }
        });
    }

    public void loadThemeDetail(String pkgName) {
        // For this app's own package the repository builds the bean from cached image data;
        // otherwise it asks ThemeApi.
        ThemeRepository.getInstance().queryTheme(pkgName, new ApiCallback<ThemeBean>(view) {
            @Override
            protected void onError(ApiException e) {
                // The base error handling runs before the view switches to its error state.
                super.onError(e);
                view.showLoadError();
            }

            @Override
            protected void onSuccess(ThemeBean data) {
                view.showThemeDetail(data);
            }
        });
    }

    public void applyTheme(ThemeBean bean) {
        // A null bean does nothing: no event is logged and the view is not notified.
        if (bean != null) {

            if (AppUtils.isOwnPackage(bean.pkgName)) {

                EventTracker.logEvent("L_Theme_Detail", "Theme_Apply", bean.pkgName, 0L);
                // The callback is given a loading string from resources, and its Boolean result
                // picks success or failure.
                ApiCallback<Boolean> apiCallback = new ApiCallback<Boolean>(view, AppContextHolder.getString(R.string.loading), true) {
                    @Override
                    protected void onSuccess(Boolean data) {
                        if (data) {
                            view.showApplySuccess();
                        } else {
                            view.showApplyFailed();
                        }
                    }
                };

                // The check runs on an io thread, results are delivered on the main thread, and the
                // subscription is bound to the callback's lifecycle.
                buildApplyCheck(bean)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(apiCallback.bindLifecycle())
                        .subscribe(apiCallback);

            } else {
                // The last tracking value is 1 when the bean has an icon, else 0.
                EventTracker.logEvent("L_Theme_Detail", "Go_Gp", bean.pkgName, bean.icon != null ? 1L : 0L);
                AppUtils.openPlayStoreWithReferrer(AppContextHolder.getContext(), bean.pkgName, "lwp_theme_detail_apply");
            }
        }
    }
}
