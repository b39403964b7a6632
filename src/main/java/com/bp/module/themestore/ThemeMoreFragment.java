/*
 * Shows, in a grid, the paged list of themes that ThemeListPresenter returns for this app's
 * package, with pull to refresh and load more. pageIndex is the shared state: refresh resets it to
 * 1, every request sends its current value, and showThemes advances it only after a page is shown.
 * A failed or empty load therefore asks for the same page next time. Tapping a theme opens
 * ThemeDetailActivity with type 2, unless the entry is an ad or a ready interstitial is shown
 * instead.
 */
package com.bp.module.themestore;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bp.base.BaseMvpFragment;
import com.bp.display.UiUtils;
import com.bp.global.base.app.AppContextHolder;
import com.bp.net.http.image.ImageLoadManager;
import com.bp.model.ThemeBean;
import com.bp.module.themestore.adapter.ThemeListAdapter;
import com.bp.module.themestore.previewer.ThemeListView;
import com.bp.module.themestore.previewer.ThemeListPresenter;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.ToastUtils;
import com.bp.widget.itemdecoration.GridDividerItemDecoration;
import com.lwp.mvp.exception.ApiException;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import live.wallpaper.t910000536.R;

public class ThemeMoreFragment extends BaseMvpFragment<ThemeListPresenter> implements ThemeListView, OnRefreshListener, OnLoadMoreListener {

    @BindView(R.id.swipe_target)
    RecyclerView swipeTarget;
    @BindView(R.id.swipeToLoadLayout)
    SmartRefreshLayout swipeToLoadLayout;
    @BindView(R.id.rl_linear)
    FrameLayout mainAdLayout;


    /**
     * The next page to request, starting at 1. Page 1 replaces the adapter content and later pages
     * append to it.
     */
    private int pageIndex = 1;
    private ThemeListAdapter adapter;
    /**
     * Copied from the arguments in initView and passed on in ThemeDetailActivity's extras.
     */
    private boolean fromLauncher;
    private InterstitialAd interstitialAd;
    private ThemeBean selectedTheme;

    /**
     * Sends the running app's package name with the current page. Results come back through
     * showThemes or onApiError.
     */
    private void requestThemes() {
        String pkgName = AppContextHolder.getContext().getPackageName();
        presenter.loadThemes(pkgName, pageIndex);
    }

    /**
     * The flag travels in the arguments Bundle, so it survives fragment recreation.
     */
    public static ThemeMoreFragment newInstance(boolean fromLauncher) {
        ThemeMoreFragment fragment = new ThemeMoreFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromLauncher", fromLauncher);
        fragment.setArguments(args);
        return fragment;
    }


    private void openThemeDetail(ThemeBean themeBean) {
        if (themeBean != null) {
            // Tracked before the launch with the theme's package. Type 2 below is the value that
            // makes ThemeDetailActivity load its interstitial.
            EventTracker.logEvent("L_Theme_Detail", "Theme_More_List_Click", themeBean.pkgName, 0L);

            Bundle bundle = new Bundle();
            bundle.putParcelable("theme_info", themeBean);
            bundle.putInt("theme_type", 2);
            bundle.putBoolean("fromLauncher", fromLauncher);
            openActivity(ThemeDetailActivity.class, bundle);
        }
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageIndex = 1;
        requestThemes();
    }

    /**
     * Leaves pageIndex unchanged, because showThemes has already moved it past the last page
     * shown.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        requestThemes();
    }

    @Override
    public void showThemes(List<ThemeBean> themeList) {
        // Page 1 is set even when the list is null or empty. A later page with no items returns
        // early with a toast and keeps pageIndex. For example, after pages 1 and 2 load, pageIndex
        // is 3, and an empty page 3 leaves it at 3.
        if (pageIndex == 1) {
            adapter.setList(themeList);
        } else {
            if (themeList == null || themeList.isEmpty()) {
                swipeToLoadLayout.finishRefresh();
                swipeToLoadLayout.finishLoadMore();
                ToastUtils.show(R.string.no_more_data);
                return;
            }
            adapter.addData(themeList);
        }
        pageIndex++;

        // These same two calls close every path: here, the empty-page branch, onApiError and
        // onDestroy.
        swipeToLoadLayout.finishRefresh();
        swipeToLoadLayout.finishLoadMore();
    }

    /**
     * The first page is requested here, lazily, rather than in initView.
     */
    @Override
    protected void lazyLoad() {
        requestThemes();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_theme_list;
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            fromLauncher = getArguments().getBoolean("fromLauncher", false);
        }
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // Six spans. The lambda below returns 2 for every position, and the spacing below assumes
        // three items per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6);
        swipeTarget.setLayoutManager(gridLayoutManager);

        adapter = new ThemeListAdapter(true);


        adapter.setGridSpanSizeLookup((layoutManager, viewType, position) -> 2);

        float itemWidth = AppContextHolder.getContext().getResources().getDimension(R.dimen.dp_105);
        float itemPadding = AppContextHolder.getContext().getResources().getDimension(R.dimen.dp_8) * 2;
        // The width left after twice dp_8 and three dp_105 items is split into four gaps. For
        // example, a 1080 px screen with dp_8 at 24 px and dp_105 at 315 px gives (1080 - 48 -
        // 945) / 4 = 21 px.
        int space = (int) ((UiUtils.getScreenWidth(AppContextHolder.getContext()) - itemPadding - 3 * itemWidth) / 4);
        GridDividerItemDecoration  itemDecoration = new GridDividerItemDecoration(space,3);
        swipeTarget.addItemDecoration(itemDecoration);

        swipeTarget.setAdapter(adapter);
        swipeTarget.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading pauses in every scrolling state and resumes only when scrolling
                // stops. When the list is idle and cannot scroll further down, finishLoadMore is
                // also called on the refresh layout.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.finishLoadMore();
                    }

                    ImageLoadManager.getInstance().resume();
                }else{
                    ImageLoadManager.getInstance().pause();
                }
            }
        });


        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Positions outside the adapter's list are ignored. The tapped bean is stored in
            // selectedTheme before either early return.
            if (AppUtils.hasItemAt(position, adapter.getData())) {
                ThemeBean themeBean = (ThemeBean) adapter.getData().get(position);
                selectedTheme = themeBean;
                //check if is a google ad
                if (themeBean.isGoogleAd) {
                    return;
                }
                // When an interstitial is ready, the tap shows it instead of opening the detail.
                // If the limiter reports limited, the tap is ignored entirely.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    if (AdFrequencyLimiter.isLimited()) {
                        return;
                    }

                    interstitialAd.show();
                } else {
                    openThemeDetail(themeBean);
                }

            }
        });


    }

    @Override
    public ThemeListPresenter createPresenter() {
        return new ThemeListPresenter(this);
    }

    @Override
    public void onApiError(ApiException e) {
        super.onApiError(e);
        swipeToLoadLayout.finishRefresh();
        swipeToLoadLayout.finishLoadMore();
    }


    /**
     * Makes the same two refresh layout calls as the other completion paths, after
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        swipeToLoadLayout.finishRefresh();
        swipeToLoadLayout.finishLoadMore();
    }
}
