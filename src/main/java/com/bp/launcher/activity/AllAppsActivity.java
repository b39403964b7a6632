/*
 * Screen that only hosts an AppDrawerController bound by ButterKnife. In initData the drawer is
 * first built and then shown. It uses no presenter and registers no listeners.
 */
package com.bp.launcher.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import base.framework.mvp.BasePresenter;

import butterknife.BindView;

import com.bp.base.BaseMvpActivity;
import com.bp.launcher.widget.AppDrawerController;
import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

public class AllAppsActivity extends BaseMvpActivity {

    @BindView(R.id.appDrawerController)
    AppDrawerController appDrawerController;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; the base class receives null here.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_apps;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int revalX = bundle.getInt("revalX");
            int revalY = bundle.getInt("revalY");
        }

        Logger.debug("app drawer init 1");
        // The drawer content is built before the drawer is shown.
        appDrawerController.initDrawer();
        Logger.debug("app drawer init 2");
        appDrawerController.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.debug("app drawer onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("app drawer onResume");
    }

}
