/*
 * Builds theme store requests on ApiRequest and decodes their JSON envelopes with Gson. The list
 * request answers through a presenter ResponseCallback, which moves the result to the main thread.
 * The detail request is wrapped in an Observable that runs on an io thread, delivers on the main
 * thread, and is disposed with the callback's lifecycle. Both pass the raw body through
 * parseResult, which turns an unsuccessful envelope into an ApiException.
 */
package com.bp.api;

import base.framework.mvp.callback.ApiCallback;

import com.bp.base.ResponseCallback;
import com.bp.download.ApiRequest;
import com.bp.launcher.model.ResponseModel;
import com.bp.model.ThemeBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lwp.mvp.exception.ApiException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The theme store's requests: a page of themes, and one theme's detail.
 */
public class ThemeApi {

    /**
     * Shares the base URL and parameter handling of ApiRequest; only the path differs per
     * endpoint.
     */
    private static class ThemeRequest extends ApiRequest {
        private final String path;

        ThemeRequest(String path, Map<String, String> params) {
            this.path = path;
            setParams(params);
        }

        @Override
        public String getUrl() {
            return getBaseUrl() + path;
        }
    }

    /**
     * Pages start at 1; an empty list means there are no more.
     */
    public static void getThemeList(int page, String type, final ResponseCallback<List<ThemeBean>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("type", type);
        new ThemeRequest("/v4/theme/list", params).request(new com.bp.net.http.callback.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String result = parseResult(response);
                    // TypeToken keeps the List element type at runtime so Gson builds ThemeBean
                    // objects rather than maps.
                    List<ThemeBean> list = new Gson().fromJson(result, new TypeToken<List<ThemeBean>>() {
                    }.getType());
                    callback.onResponse(list);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure() {
                // The transport failure carries no cause, so a fixed message is reported.
                callback.onFailure(new ApiException("theme list request failed"));
            }
        });
    }

    public static void getThemeDetail(final String pkgName, ApiCallback<ThemeBean> callback) {
        Observable.create(new ObservableOnSubscribe<ThemeBean>() {
            @Override
            public void subscribe(final ObservableEmitter<ThemeBean> emitter) {
                Map<String, String> params = new HashMap<>();
                params.put("pkgName", pkgName);
                // Runs on an io thread, so the request answers before it returns.
                new ThemeRequest("/v4/theme/detail", params).request(new com.bp.net.http.callback.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ThemeBean bean = new Gson().fromJson(parseResult(response), ThemeBean.class);
                            // Gson can return null for an empty result, which would otherwise
                            // reach onNext and break RxJava's rule that values are non-null.
                            if (bean == null) {
                                throw new ApiException("no theme " + pkgName);
                            }
                            emitter.onNext(bean);
                            emitter.onComplete();
                        } catch (Exception e) {
                            // tryOnError drops the error quietly if the subscriber has already
                            // been disposed, rather than sending it to the global RxJava error
                            // handler.
                            emitter.tryOnError(e);
                        }
                    }

                    @Override
                    public void onFailure() {
                        emitter.tryOnError(new ApiException("theme detail request failed"));
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(callback.bindLifecycle())
                .subscribe(callback);
    }

    /**
     * Unwraps the envelope: a missing body, or one that is not successful, throws with the server
     * message; otherwise the inner result JSON is returned for a second Gson pass.
     */
    private static String parseResult(String response) throws ApiException {
        ResponseModel model = new Gson().fromJson(response, ResponseModel.class);
        if (model == null || !model.success()) {
            throw new ApiException(model == null ? "empty response" : model.msg);
        }
        return model.result;
    }
}
