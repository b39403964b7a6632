/*
 * Base for MVP fragments, tied to the view's lifetime rather than the fragment's: the presenter,
 * bindings and EventBus registration are made in onViewCreated and released in onDestroyView. A
 * fragment whose view is rebuilt therefore gets a fresh presenter and runs lazyLoad again. The
 * attached context is kept for toasts and for starting activities.
 */
package com.bp.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import base.framework.mvp.BasePresenter;
import base.framework.mvp.RxLifecycleUtil;
import base.framework.mvp.BaseView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lwp.mvp.exception.ApiException;
import com.uber.autodispose.AutoDisposeConverter;

import org.greenrobot.eventbus.EventBus;

/**
 * MVP fragment: inflates getLayoutId(), binds the views, creates the presenter, runs initView and
 * initData, and lazyLoad once when it first becomes resumed.
 */
public abstract class BaseMvpFragment<P extends BasePresenter> extends Fragment implements BaseView {
    protected P presenter;
    protected Context context;
    private Unbinder unbinder;
    /**
     * True once lazyLoad has run for the current view; reset when the view is destroyed.
     */
    private boolean loaded;

    protected abstract int getLayoutId();

    protected abstract P createPresenter();

    protected void initView() {
    }

    protected void initData() {
    }

    protected void lazyLoad() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binds against the inflated view, since the fragment's own view is not set until this
        // returns.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = createPresenter();
        initView();
        initData();
        // The isRegistered check avoids EventBus's exception for registering the same subscriber
        // twice.
        if (BaseMvpActivity.hasSubscriber(this) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume of each view triggers lazyLoad; later resumes skip it.
        if (!loaded) {
            loaded = true;
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        // Lets the next view of this instance run lazyLoad once more.
        loaded = false;
        super.onDestroyView();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        // Uses the context from onAttach, so this works only while the fragment is attached.
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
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
        // A detached fragment has no context, so the message is dropped.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onApiError(ApiException e) {
        if (e != null && e.getMessage() != null) {
            onMessage(e.getMessage());
        }
    }

    @Override
    public void onRequestComplete() {
    }
}
