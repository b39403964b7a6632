package com.bp.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import base.framework.mvp.BaseView;

import com.lwp.mvp.exception.ApiException;

/**
 * Presenter callback for one request. With a loading message a loading dialog shows from creation
 * until the answer. The data layer answers through onResponse or onFailure, from any thread; the
 * hooks run on the main thread, unless the screen has been destroyed by then.
 */
public abstract class ResponseCallback<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final BaseView view;
    private ProgressDialog loadingDialog;

    public ResponseCallback(BaseView view) {
        this(view, null);
    }

    public ResponseCallback(BaseView view, String loadingMessage) {
        this.view = view;
        if (loadingMessage != null && view != null) {
            Context context = view.getContext();
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                loadingDialog = ProgressDialog.show(context, "", loadingMessage, true, false);
            }
        }
    }

    public void onResponse(final T data) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                if (isViewGone()) {
                    return;
                }
                onSuccess(data);
                if (view != null) {
                    view.onRequestComplete();
                }
            }
        });
    }

    public void onFailure(final Throwable e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                if (isViewGone()) {
                    return;
                }
                onError(e instanceof ApiException ? (ApiException) e : new ApiException(e));
            }
        });
    }

    protected void onSuccess(T data) {
    }

    protected void onError(ApiException e) {
        if (view != null) {
            view.onApiError(e);
        }
    }

    /**
     * A screen that was destroyed while the request ran gets no answer (its views are unbound).
     */
    private boolean isViewGone() {
        return view instanceof LifecycleOwner
                && !((LifecycleOwner) view).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
