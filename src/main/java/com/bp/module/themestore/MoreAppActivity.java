/*
 * Hosts a single ThemeMoreFragment under the "more" title and passes it the optional
 * "fromLauncher" extra from the launching intent. The home menu item leaves through finishPage, while
 * the back image finishes the activity directly.
 */
package com.bp.module.themestore;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.framework.mvp.BasePresenter;

import butterknife.BindView;
import butterknife.OnClick;

import com.bp.base.BaseMvpActivity;

import live.wallpaper.t910000536.R;

public class MoreAppActivity extends BaseMvpActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_app;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Returns no presenter, since the hosted fragment does all of the screen's work.
        return null;
    }

    @Override
    protected void initListener() {

    }

    /**
     * The flag defaults to false when the intent has no extras or lacks the key. The fragment is
     * then added into fragment_container in one committed transaction.
     */
    @Override
    protected void initView() {
        tvTitle.setText(R.string.more);
        Bundle extras = getIntent().getExtras();
        boolean fromLauncher = false;
        if(extras!=null){
          fromLauncher = extras.getBoolean("fromLauncher",false);
        }
        ThemeMoreFragment fragment = ThemeMoreFragment.newInstance(fromLauncher);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * Only the home item is acted on, by finishPage. Every item, home included, returns false, so the
     * event stays open to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finishPage();
        }
        return false;
    }

    /**
     * The back image calls finish directly instead of finishPage, unlike the home menu item.
     */
    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        finish();

    }



}
