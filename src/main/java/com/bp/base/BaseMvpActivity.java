/*
 * Base for MVP screens that set up their layout, view bindings, presenter and EventBus
 * registration in onCreate and release them in onDestroy. As the BaseView, it turns errors into
 * toasts and closes the loading indicator when a request ends.
 */
package com.bp.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import base.framework.mvp.BasePresenter;
import base.framework.mvp.RxLifecycleUtil;
import base.framework.mvp.BaseView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bp.launcher.activity.LauncherBaseActivity;
import com.lwp.mvp.exception.ApiException;
import com.uber.autodispose.AutoDisposeConverter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * MVP screen: inflates getLayoutId(), binds the views, creates the presenter, then runs
 * setupTitle, initView, initListener and initData. A screen with @Subscribe methods is on the
 * EventBus while it lives.
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends LauncherBaseActivity implements BaseView {
    protected P presenter;
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract P createPresenter();

    protected void setupTitle() {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before ButterKnife binds, since binding looks the views up in it;
        // the presenter then exists before any init hook runs.
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        presenter = createPresenter();
        setupTitle();
        initView();
        initListener();
        initData();
        // Registered last, so events arrive only after the init hooks have set up the views.
        if (hasSubscriber(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    static boolean hasSubscriber(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return RxLifecycleUtil.bindLifecycle(this);
    }

    @Override
    public void onDataLoaded(Object data) {
    }

    @Override
    public void onMessage(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onApiError(ApiException e) {
        // Closes any loading indicator first, then shows the message; an error without a message
        // shows nothing.
        hideLoading();
        if (e != null && e.getMessage() != null) {
            onMessage(e.getMessage());
        }
    }

    @Override
    public void onRequestComplete() {
        hideLoading();
    }
}
