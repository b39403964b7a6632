/*
 * Builds and sends GET requests to the content server; each subclass supplies only its endpoint
 * through getUrl. request joins the application's base parameters with those given to setParams,
 * fetches the body on a DownloadTask worker and passes the text, or a failure, to the callback
 * through the task's deliver step. getBaseUrl and withQuery are static, so other code can build
 * addresses the same way. setParams has to be called before request, or its values are not sent.
 */
package com.bp.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bp.BpApplication;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.net.http.task.DownloadTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import live.wallpaper.t910000536.R;

/**
 * A GET request to the content server: the app's base parameters plus the request's own, sent
 * to getUrl(). The server's base address is the system property lwp.api.base, else the string
 * resource api_base_url (a placeholder).
 */
public abstract class ApiRequest {
    public static final String BASE_URL_PROPERTY = "lwp.api.base";

    protected Map<String, String> params;

    public abstract String getUrl();

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public static String getBaseUrl() {
        String base = System.getProperty(BASE_URL_PROPERTY);
        // The system property takes precedence over the resource. When there is no application
        // context the base is empty.
        if (TextUtils.isEmpty(base)) {
            Context context = BpApplication.getContext();
            base = context != null ? context.getString(R.string.api_base_url) : "";
        }
        // Strips one trailing slash so that endpoint paths such as "/v4/banner/list" do not
        // produce a double slash.
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /**
     * The callback gets the body on the main thread when called from there (see DownloadTask).
     */
    public DownloadTask request(ResponseCallback callback) {
        return request(getUrl(), callback);
    }

    protected DownloadTask request(String url, final ResponseCallback callback) {
        final String fullUrl = withQuery(url, params);
        final DownloadTask task = new DownloadTask();
        return task.start(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    // A failure in open or in readBody leaves body null, and the delivered
                    // callback turns a null body into onFailure.
                    body = DownloadTask.readBody(task.open(fullUrl));
                } catch (Exception e) {
                    Log.w("ApiRequest", "request failed: " + fullUrl + " " + e);
                }
                final String response = body;
                // The callback is never called directly on the worker thread; it always goes
                // through deliver.
                task.deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    /**
     * The url with the app's base parameters and the given ones (which win) as its query.
     */
    public static String withQuery(String url, Map<String, String> params) {
        Map<String, String> all = new HashMap<>();
        try {
            if (BpApplication.getInstance() != null) {
                // Base parameters are added first and the request's own parameters after them, so
                // on a shared key the request's value overwrites the base value.
                all.putAll(BpApplication.getInstance().getBaseParams());
            }
        } catch (Exception e) {
            Log.w("ApiRequest", "no base params yet: " + e);
        }
        if (params != null) {
            all.putAll(params);
        }
        StringBuilder sb = new StringBuilder(url);
        // A url that already has a query keeps it, and the new pairs are joined with '&'. Example:
        // "…/list?a=1" with {type=2} becomes "…/list?a=1&type=2". The order of the pairs follows
        // HashMap iteration.
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : all.entrySet()) {
                // A pair whose value is null is dropped entirely rather than sent with an empty
                // value.
                if (entry.getValue() == null) {
                    continue;
                }
                sb.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
