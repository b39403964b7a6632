package base.framework.mvp;

import android.content.Context;

import com.lwp.mvp.exception.ApiException;
import com.uber.autodispose.AutoDisposeConverter;

/**
 * The generic MVP view that presenters and their callbacks talk to.
 */
public interface BaseView {

    Context getContext();

    <T> AutoDisposeConverter<T> bindAutoDispose();

    void onDataLoaded(Object data);

    void onMessage(String message);

    void onApiError(ApiException e);

    void onRequestComplete();
}
