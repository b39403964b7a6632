/*
 * Minimal observer for streams that need no loading dialog: each value goes to onResult, and each
 * error is logged and, when a view was given, wrapped as ApiException for onApiError.
 */
package base.framework.mvp.rx;

import base.framework.mvp.BaseView;

import com.bp.util.Logger;
import com.lwp.mvp.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer whose values go to onResult; errors and completion are passed to the view, if any.
 */
public abstract class BaseObserver<T> implements Observer<T> {
    private final BaseView view;

    /**
     * With no view, errors are only logged and completion is silent.
     */
    public BaseObserver() {
        this(null);
    }

    public BaseObserver(BaseView view) {
        this.view = view;
    }

    protected abstract void onResult(T data);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T data) {
        onResult(data);
    }

    @Override
    public void onError(Throwable e) {
        Logger.error(e);
        if (view != null) {
            view.onApiError(e instanceof ApiException ? (ApiException) e : new ApiException(e));
        }
    }

    @Override
    public void onComplete() {
        if (view != null) {
            view.onRequestComplete();
        }
    }
}
