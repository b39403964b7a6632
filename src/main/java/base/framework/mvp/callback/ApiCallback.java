/*
 * Adapts an RxJava stream to the screen: values go to onSuccess, any failure is wrapped as
 * ApiException and routed through the overridable onError, and completion tells the view the
 * request ended. The optional loading dialog opens in onSubscribe and closes on the first terminal
 * event.
 */
package base.framework.mvp.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import base.framework.mvp.BaseView;

import com.lwp.mvp.exception.ApiException;
import com.uber.autodispose.AutoDisposeConverter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for presenter streams: the value goes to onSuccess, a failure to onError(ApiException)
 * (by default the view's onApiError), and the end to the view's onRequestComplete. With
 * showLoading a loading dialog with the message stays up while the stream runs.
 */
public abstract class ApiCallback<T> implements Observer<T> {
    private final BaseView view;
    private final String loadingMessage;
    private final boolean showLoading;
    private ProgressDialog loadingDialog;

    public ApiCallback(BaseView view) {
        this(view, null, false);
    }

    public ApiCallback(BaseView view, String loadingMessage, boolean showLoading) {
        this.view = view;
        this.loadingMessage = loadingMessage;
        this.showLoading = showLoading;
    }

    /**
     * Used with Observable.as so the subscription is disposed by the view's lifecycle; the view
     * must be non-null here.
     */
    public AutoDisposeConverter<T> bindLifecycle() {
        return view.bindAutoDispose();
    }

    protected abstract void onSuccess(T data);

    /**
     * Default failure handling; subclasses override this to handle errors themselves instead of
     * passing them to the view's onApiError.
     */
    protected void onError(ApiException e) {
        if (view != null) {
            view.onApiError(e);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (showLoading && view != null) {
            Context context = view.getContext();
            // Shown only for an Activity context that is not finishing, since a dialog needs a
            // live activity window.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                // Indeterminate and not cancelable, so the user cannot dismiss it with back; only
                // dismissLoading closes it.
                loadingDialog = ProgressDialog.show(context, "", loadingMessage, true, false);
            }
        }
    }

    @Override
    public void onNext(T data) {
        onSuccess(data);
    }

    @Override
    public void onError(Throwable e) {
        dismissLoading();
        // The argument's static type is ApiException, so this calls the protected overload, not
        // itself.
        onError(e instanceof ApiException ? (ApiException) e : new ApiException(e));
    }

    @Override
    public void onComplete() {
        dismissLoading();
        if (view != null) {
            view.onRequestComplete();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
