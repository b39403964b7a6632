/*
 * Runs the theme detail screen: a tall theme preview sits above a grid of recommended themes
 * inside one vertical scroll view, with an apply or download control at the bottom. The page has
 * two resting scroll positions: 0, where the preview fills the screen, and scrollThreshold, where
 * the action bar and bottom controls are visible. initView reads the theme from the arguments and
 * shows the preview at once, or asks the presenter for the theme detail and shows it in
 * showThemeDetail. showPreview builds the previewer once, wires the scroll and touch handlers, and
 * waits for the first layout pass before loading page 1 of recommendations. Applying goes through
 * the presenter, and either showApplySuccess or showApplyFailed ends it, which may also arrive
 * through onActivityResult with request code 100.
 */
package com.bp.module.themestore.previewer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bp.base.BaseMvpFragment;
import com.bp.global.base.app.AppContextHolder;
import com.bp.event.ActivityResultEvent;
import com.bp.event.ThemeAppliedEvent;
import com.bp.core.config.AppConfig;
import com.bp.display.UiUtils;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.LoadActivity;
import com.bp.model.ThemeBean;
import com.bp.module.themestore.MoreAppActivity;
import com.bp.module.themestore.ThemeDetailActivity;
import com.bp.module.themestore.adapter.ThemeListAdapter;
import com.bp.module.themestore.detail.ThemeDetailPresenter;
import com.bp.module.themestore.detail.ThemeDetailView;
import com.bp.module.themestore.widget.ScrollViewForStoreDetail;
import com.bp.util.AppUtils;
import com.bp.util.DensityUtils;
import com.bp.util.EventTracker;
import com.bp.util.Logger;
import com.bp.util.ToastUtils;
import com.bp.widget.itemdecoration.GridDividerItemDecoration;
import com.lwp.mvp.exception.ApiException;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import live.wallpaper.t910000536.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeDetailFragment extends BaseMvpFragment<ThemeDetailPresenter> implements
        ThemeDetailView, OnLoadMoreListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Pixel length of 85dp, used in updateActionbarAlpha as the scroll distance past the threshold
     * over which the action bar background fades in.
     */
    private final float actionbarFadeDistance =
            DensityUtils.dpToPx(AppContextHolder.getContext(), 85);

    {
        // Result is not used
        DensityUtils.dpToPx(AppContextHolder.getContext(), 55);
    }

    /**
     * Static, so it is computed once when the class loads and is shared by all instances; it is
     * also used as the previewer view's height.
     */
    public static final int screenHeight =
            UiUtils.getRealDisplayHeight();
    /**
     * Preview height is 59% of the full screen height, truncated to int; e.g. 2000 px gives 1180.
     */
    public static final int previewHeight =
            (int) (UiUtils.getFullScreenHeight(AppContextHolder.getContext()) * 0.59);
    /**
     * Scroll offset of the collapsed resting position; e.g. with a 2000 px screen and a 1180 px
     * preview it is 820.
     */
    public final int scrollThreshold = screenHeight - previewHeight;
    /**
     * Ranges from 1 at scrollY 0 to 0 at or past scrollThreshold, clamped to that range in the
     * scroll listener.
     */
    public float collapseRatio;
    /**
     * Ratio from the last scroll callback that got past the equality check; lets repeated equal
     * ratios skip the action bar and alpha work.
     */
    public float lastCollapseRatio;
    /**
     * Set on each touch up or cancel to whether the page is below scrollThreshold, that is, inside
     * the recommendation list; the scroll listener clears it once it pins the page back at the
     * threshold.
     */
    public boolean isScrolledDown;
    /**
     * Created lazily on the first touch and then kept for the fragment's lifetime, so movements
     * from earlier gestures stay in it.
     */
    public VelocityTracker velocityTracker;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.tv_recommend)
    TextView tvRecommend;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.recommend_theme_bar)
    View recommendThemeBar;
    @BindView(R.id.actionbar_title)
    TextView actionbar_title;
    @BindView(R.id.actionbar_background)
    View actionbar_background;
    @BindView(R.id.bt_wallpaper_apply)
    Button bt_wallpaper_apply;
    @BindView(R.id.swipeToLoadLayout)
    SmartRefreshLayout swipeToLoadLayout;
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.container_previewer)
    LinearLayout containerPreviewer;
    @BindView(R.id.rl_more)
    RecyclerView rl_more;
    @BindView(R.id.scroll_view)
    ScrollViewForStoreDetail scrollView;
    @BindView(R.id.root_view)
    ViewGroup root_view;
    @BindView(R.id.ll_bottom)
    LinearLayout ll_bottom;
    @BindView(R.id.buffer)
    View buffer;
    @BindView(R.id.ll_download)
    LinearLayout ll_download;
    /**
     * Theme passed in through the arguments; it may lack previews, in which case currentTheme is
     * filled later from the presenter.
     */
    private ThemeBean theme;
    private ShopPreviewer previewer;
    private ThemeListAdapter recommendAdapter;
    /**
     * Theme that is actually previewed, applied and used to load recommendations; it stays null
     * until a preview is shown.
     */
    private ThemeBean currentTheme;
    /**
     * Blocks repeated apply taps for themes from this app's own package; only showApplyFailed
     * clears it, because success leaves the screen.
     */
    private boolean isApplying;
    private float contentAlpha;
    /**
     * Next recommendation page to request; it starts at 1 and advances only after a non-empty page
     * arrives.
     */
    private int pageIndex = 1;
    /**
     * Entry type from the arguments; it selects the analytics event in reportThemeClick and hides
     * the "more" link when it is 2.
     */
    private int themeType;
    /**
     * The previewer's swipe callbacks move the page only from a resting position. A downward swipe
     * at scrollY 0 animates to the threshold, an upward swipe at the threshold animates to 0, and
     * true means the swipe was used.
     */
    final ShopPreviewer.PreviewScrollListener previewListener =
            new ShopPreviewer.PreviewScrollListener() {
                @Override
                public boolean onScrollDown() {
                    // scroll down
                    if (scrollView.getScrollY() != 0) {
                        return false;
                    }
                    animateScrollTo(scrollThreshold);
                    return true;
                }

                @Override
                public boolean onScrollUp() {
                    // scroll up
                    if (scrollView.getScrollY() != scrollThreshold) {
                        return false;
                    }
                    animateScrollTo(0);
                    return true;
                }
            };
    /**
     * Disables previewer scrolling for the duration of every scroll animation started here and
     * re-enables it when the animation ends or is cancelled.
     */
    private final Animator.AnimatorListener scrollAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (null != previewer) {
                previewer.setEnableScrolling(false);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (null != previewer) {
                previewer.setEnableScrolling(true);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            previewer.setEnableScrolling(true);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Does nothing if the host has no support action bar. Otherwise each scroll drives the action
     * bar background alpha, the preview's fullscreen ratio and height offset, action bar
     * visibility, and the fade of the bottom controls.
     */
    private void bindScrollListener(@NonNull ScrollViewForStoreDetail storeScrollView) {
        // controlling the alpha as the scroll offset changes
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (null == activity
                || null == activity.getSupportActionBar()) {
            return;
        }
        ActionBar supportActionBar = activity.getSupportActionBar();
        // Returning true reports the scroll as handled after the page is pinned; every other path
        // returns false.
        storeScrollView.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            // do nothing by previewer null
            if (previewer == null) {
                return false;
            }
            updateActionbarAlpha(y);

            // Once a touch has ended inside the list, scrolling back up stops at the threshold.
            // The scroll is pinned there, any fling is stopped, and flinging is disabled, so the
            // preview is not reopened by momentum.
            boolean scrollingUp = y < oldy;
            if (scrollingUp && isScrolledDown) {
                if (y < scrollThreshold) {
                    isScrolledDown = false;
                    scrollView.setScrollY(scrollThreshold);
                    scrollView.fling(0);
                    scrollView.setEnableFling(false);
                    return true;
                }
            }
            // Flinging is allowed again as soon as the page moves down past the threshold.
            if (!scrollingUp && scrollThreshold < y) {
                scrollView.setEnableFling(true);
            }
            // collapse ratio
            collapseRatio = 1.0f - (float) y / scrollThreshold;
            // Example: with threshold 820, y = 205 gives 0.75; y = 1000 gives -0.22, which is
            // clamped to 0.
            if (collapseRatio < 0) {
                collapseRatio = 0;
            } else if (1.0f < collapseRatio) {
                collapseRatio = 1.0f;
            }
            previewer.setFullscreenRatio(collapseRatio);
            // The offset is negative while the page is above the threshold, and it grows positive
            // as the list scrolls in.
            previewer.setChangeHeightByRatio(
                    scrollView.getScrollY() - scrollThreshold);

            if (lastCollapseRatio == collapseRatio) {
                return false;
            }
            // The action bar is shown only when the page is at or past the threshold, where the
            // ratio is exactly 0.
            if (collapseRatio == 0) {
                supportActionBar.show();
            } else {
                supportActionBar.hide();
            }
            // Controls fade twice as fast as the preview expands. Ratio 0.25 gives alpha 0.5, and
            // ratio 0.75 gives -0.5, which is clamped to 0, so the button becomes invisible.
            contentAlpha = 1.0f - (collapseRatio + collapseRatio);
            contentAlpha = contentAlpha < 0 ? 0 : contentAlpha;
            contentAlpha = 1.0f < contentAlpha ? 1.0f : contentAlpha;
            getApplyButton().setAlpha(contentAlpha);
            ll_bottom.setAlpha(contentAlpha);
            if (contentAlpha <= 0) {
                getApplyButton().setVisibility(View.INVISIBLE);
            } else {
                getApplyButton().setVisibility(View.VISIBLE);
            }

            // At alpha 0.5 the button is still clickable; just below that it is not.
            if (contentAlpha < 0.5f) {
                getApplyButton().setClickable(false);
            } else {
                getApplyButton().setClickable(true);
            }

            lastCollapseRatio = collapseRatio;
            return false;
        });
    }

    /**
     * Has a side effect: it loads theme and themeType from the arguments when the "theme_info" key
     * is present. Both initView and handleBackPress depend on this.
     */
    private boolean isThemeMissing() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("theme_info")) {
            theme = bundle.getParcelable("theme_info");
            themeType = bundle.getInt("theme_type");
        }
        // 传入的theme或其包名为空则认为theme不存在
        return null == theme || TextUtils.isEmpty(theme.pkgName);
    }

    /**
     * Themes from this app's own package, or a null theme, use the apply button; any other package
     * uses the download layout.
     */
    private View getApplyButton() {
        return null == theme
                || AppUtils.isOwnPackage(theme.pkgName)
                ? bt_wallpaper_apply : ll_download;
    }

    /**
     * On first install, LoadActivity is opened with a hasWallpaper flag; otherwise the home screen
     * is opened. In both cases ThemeAppliedEvent is posted first and the hosting activity is
     * finished afterwards.
     */
    private void navigateAfterApply(boolean hasWallpaper) {
        boolean isFirstInstall = AppConfig.getInstance().isFirstInstall();

        EventBus.getDefault().post(new ThemeAppliedEvent());

        if (isFirstInstall) {
            Intent gotoIntent = new Intent(context, LoadActivity.class);
            gotoIntent.putExtra("hasWallpaper", hasWallpaper);
            startActivity(gotoIntent);
        } else {
            startActivity(new Intent(context, HomeActivity.class));
        }
        finishActivity();
    }

    /**
     * Logs the clicked theme's package under an event chosen by themeType 1 to 5. Any other type
     * logs nothing, and nothing is logged unless currentTheme has a package name.
     */
    private void reportThemeClick(ThemeBean theme) {
        // 上报主题商店使用情况
        if (null != currentTheme && !TextUtils.isEmpty(
                currentTheme.pkgName)) {
            if (themeType == 1) {
                EventTracker.logEvent("L_Theme_Detail",
                        "apply_theme_click", theme.pkgName, themeType);
            } else if (themeType == 2) {
                EventTracker.logEvent("L_Theme_Detail",
                        "more_theme_click", theme.pkgName, themeType);
            } else if (themeType == 3) {
                EventTracker.logEvent("L_Theme_Detail",
                        "notify_theme_click", theme.pkgName, themeType);
            } else if (themeType == 4) {
                EventTracker.logEvent("L_Theme_Detail",
                        "launcher_notify_theme_click", theme.pkgName, themeType);
            } else if (themeType == 5) {
                EventTracker.logEvent("L_Theme_Detail",
                        "launcher_filefloder_theme_click", theme.pkgName, themeType);
            }
        }
    }

    /**
     * Reads theme.title without a null check on theme, so it relies on initView having returned
     * early when the theme is missing.
     */
    private void setupActionBar() {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (null != activity
                && null != activity.getSupportActionBar()) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Moves the title 10dp left of its current left padding and zeroes the other three
            // paddings.
            actionbar_title.setPadding(
                    actionbar_title.getPaddingLeft() - DensityUtils.dpToPx(AppContextHolder.getContext(), 10),
                    0, 0, 0);
            if (null != theme.title) {
                actionbar_title.setText(theme.title);
            }
        }
    }

    /**
     * Requests the page in pageIndex for the current theme's package. Results come back through
     * showThemeList or onApiError.
     */
    private void loadRecommendThemes() {
        if (null != currentTheme && !TextUtils.isEmpty(
                currentTheme.pkgName)) {
            presenter.loadThemeList(pageIndex, currentTheme.pkgName);
        }
    }

    /**
     * The child-count check makes repeated showPreview calls reuse the first previewer instead of
     * building another.
     */
    private void initPreviewer() {
        if (containerPreviewer.getChildCount() > 0) {
            return;
        }
        ShopPageDetailPreviewer.LayoutConfig layoutConfig = new ShopPageDetailPreviewer.LayoutConfig();
        layoutConfig.layoutRes = R.layout.themestore_detail_previewer;
        ShopPageDetailPreviewerTheme themePreviewer = new ShopPageDetailPreviewerTheme(getActivity(), layoutConfig);
        previewer = themePreviewer;
        // The preview view is as tall as the whole screen, so the page needs scrollThreshold of
        // scroll to bring the rest of it into view.
        themePreviewer.getView().setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        screenHeight));
        themePreviewer.setOnPreviewListener(previewListener);
        themePreviewer.bindTheme(currentTheme);
        containerPreviewer.removeAllViews();
        containerPreviewer.addView(previewer.getView());
        setupScrollTouch();
        // Records the collapsed position as the scroll view's default offset.
        scrollView.setDefaultScrollY(scrollThreshold);
    }

    /**
     * Returning false lets the scroll view still handle every touch; the listener only decides
     * where to settle after the finger lifts.
     */
    private void setupScrollTouch() {
        scrollView.setOnTouchListener((v, event) -> {
            if (null == velocityTracker) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // When the touch ends inside the list, nothing is animated, and the scroll
                    // listener's pinning takes over.
                    isScrolledDown = scrollThreshold < scrollView.getScrollY();
                    if (isScrolledDown) {
                        break;
                    }
                    // Units of 1 make the velocity pixels per millisecond, so the thresholds below
                    // mean 1 px/ms in either direction; slower releases snap to the nearer side
                    // instead.
                    velocityTracker.computeCurrentVelocity(1);
                    float velocityY = velocityTracker.getYVelocity();
                    // 负数往下滑正数往上滑
                    if (velocityY < -1) {
                        // 下滑
                        animateScrollTo(scrollThreshold);
                    } else if (1 < velocityY) {
                        // 上滑
                        animateScrollTo(0);
                    } else {
                        snapScroll();
                    }
                    break;
            }
            return false;
        });
    }

    /**
     * Can run from initView or showThemeDetail. Only the first call builds the previewer, but each
     * call rebinds the scroll listener and registers a new layout listener.
     */
    private void showPreview() {
        getApplyButton().setVisibility(View.VISIBLE);
        initPreviewer();
        bindScrollListener(scrollView);
        snapScroll();

        // Recommendations wait for layout because onGlobalLayout needs the measured height of the
        // bottom bar.
        root_view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * The argument keys must match those read in isThemeMissing.
     */
    public static ThemeDetailFragment newInstance(ThemeBean theme,
                                                  int type) {
        Bundle args = new Bundle();
        args.putParcelable("theme_info", theme);
        args.putInt("theme_type", type);
        ThemeDetailFragment fragment = new ThemeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_view_detail;
    }

    /**
     * The status is ignored; any call counts as success.
     */
    private void onWallpaperSetResult(boolean status) {
        showApplySuccess();
    }

    /**
     * Jump to themeDetail page
     *
     * @param theme ThemeBean
     */
    private void openThemeDetail(ThemeBean theme) {
        if (null != theme) {
            reportThemeClick(theme);
            Bundle bundle = new Bundle();
            bundle.putParcelable(
                    "theme_info",
                    theme);
            // The current entry type is passed on, so a theme opened from the recommendations
            // reports under the same type.
            bundle.putInt("theme_type", themeType);
            openActivity(ThemeDetailActivity.class, bundle);
        }
    }

    /**
     * Does nothing without a package name; completion is reported to showApplySuccess or
     * showApplyFailed.
     */
    private void applyTheme() {
        if (null != currentTheme && !TextUtils.isEmpty(
                currentTheme.pkgName)) {
            presenter.applyTheme(currentTheme);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadRecommendThemes();
    }

    /**
     * With no usable theme it returns before any view setup, which leaves the page unconfigured.
     */
    @Override
    protected void initView() {
        if (isThemeMissing()) {
            return;
        }
        // hide overscroll effect
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Starts collapsed, at the threshold, before any preview exists.
        scrollView.setScrollY(scrollThreshold);
        scrollView.setDefaultScrollY(scrollThreshold);
        getApplyButton().setVisibility(View.VISIBLE);

        setScrollBarThumb(new ColorDrawable(Color.TRANSPARENT));
        // Vertical scrolling is turned off so the outer scroll view moves the grid along with the
        // preview.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 6) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rl_more.setLayoutManager(manager);
        recommendAdapter = new ThemeListAdapter(false);
        // Each item takes 2 of the 6 spans, which gives 3 columns.
        recommendAdapter.setGridSpanSizeLookup(((gridLayoutManager, viewType, position) -> 2));
        float cellWidth = AppContextHolder.getContext().getResources().getDimension(R.dimen.dp_105);
        float padding = AppContextHolder.getContext().getResources().getDimension(R.dimen.dp_8);
        // The gap is the width left after side padding and three cells, split into 4; e.g. (1080 -
        // 2*24 - 3*315) / 4 = 21.75, which the decoration receives as 21.
        float space = (UiUtils.getScreenWidth(AppContextHolder.getContext()) - padding * 2
                - cellWidth * 3) / 4;
        GridDividerItemDecoration itemDecoration = new GridDividerItemDecoration(
                (int) space, 3);
        rl_more.addItemDecoration(itemDecoration);
        rl_more.setAdapter(recommendAdapter);
        swipeToLoadLayout.setEnableRefresh(false);
        swipeToLoadLayout.setEnableLoadMore(true);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recommendAdapter.setEmptyView(R.layout.list_empty_view);
        // The empty view stays off until the first response or error, so it does not flash before
        // loading.
        recommendAdapter.setUseEmpty(false);
        recommendAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            if (AppUtils.hasItemAt(position, baseQuickAdapter.getData())) {
                ThemeBean bean = (ThemeBean) baseQuickAdapter.getData().get(
                        position);
                // Ad entries in the list are not opened.
                if (bean.isGoogleAd) {
                    return;
                }
                openThemeDetail(bean);
            }
        });

        setupActionBar();
        // A theme with previews and a background path is shown right away; otherwise only its
        // detail is loaded by package and the preview waits for showThemeDetail.
        if (theme != null && theme.previewList != null && theme.getBgPath() != null) {
            currentTheme = theme;
            showPreview();
        } else if (theme != null) {
            presenter.loadThemeDetail(theme.pkgName);
        }

        // For type 2 the "more" link and arrow are hidden, and onViewClicked also ignores them.
        if (themeType == 2) {
            ivArrow.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
        } else {
            ivArrow.setVisibility(View.VISIBLE);
            tvMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 滚动上面局
     */
    public void snapScroll() {
        // Settles on the nearer resting position: a ratio below 0.5 goes to the threshold and any
        // other goes to 0, e.g. 0.3 goes to the threshold.
        if (collapseRatio < 0.5) {
            ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY",
                    scrollThreshold);
            animator.setDuration(300);
            animator.addListener(scrollAnimatorListener);
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY",
                    0);
            animator.setDuration(300);
            animator.addListener(scrollAnimatorListener);
            animator.start();
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * Clearing isApplying here is what allows another apply tap.
     */
    @Override
    public void showApplyFailed() {
        Toast.makeText(getContext(),
                R.string.hint_set_wallpaper_failure,
                Toast.LENGTH_SHORT).show();
        isApplying = false;
    }

    @Override
    public ThemeDetailPresenter createPresenter() {
        return new ThemeDetailPresenter(this);
    }

    @Override
    public void showLoadError() {
    }

    /**
     * Ends the load-more indicator so a later load can start, and turns on the empty view.
     */
    @Override
    public void onApiError(ApiException e) {
        super.onApiError(e);
        swipeToLoadLayout.finishLoadMore();
        swipeToLoadLayout.finishRefresh();
        recommendAdapter.setUseEmpty(true);
    }

    /**
     * Sends the "action_icon_change" broadcast before the toast, then leaves through
     * navigateAfterApply.
     */
    @Override
    public void showApplySuccess() {
        final Intent intent = new Intent();
        intent.setAction("action_icon_change");
        context.sendBroadcast(intent);

        Toast.makeText(getContext(), R.string.hint_set_wallpaper_success, Toast.LENGTH_SHORT).show();
        navigateAfterApply(true);
    }

    /**
     * A null result leaves the page without a preview.
     */
    @Override
    public void showThemeDetail(ThemeBean theme) {
        if (null != theme) {
            currentTheme = theme;
            showPreview();
        }
    }

    public void updateActionbarAlpha(int scrollY) {
        // Alpha stays 0 until the page is scrolled past the threshold and then rises by scrollY /
        // actionbarFadeDistance, e.g. 85dp past gives 1.
        int scrollViewOffsetY = scrollY - scrollThreshold;
        scrollY = scrollViewOffsetY < 0 ? 0 : scrollViewOffsetY;
        float alpha = scrollY / actionbarFadeDistance;
        actionbar_background.setAlpha(alpha);
    }

    /**
     * An empty first page returns before the recommendation header is shown. An empty later page
     * shows a "no more data" toast. In both cases pageIndex stays the same, so the next load asks
     * for the same page again.
     */
    @Override
    public void showThemeList(List<ThemeBean> data) {
        swipeToLoadLayout.finishLoadMore();
        swipeToLoadLayout.finishRefresh();
        buffer.setVisibility(View.GONE);
        recommendAdapter.setUseEmpty(true);
        if (pageIndex == 1) {
            if (data != null && !data.isEmpty()) {
                recommendAdapter.setList(data);
            } else {
                return;
            }
        } else {
            if (data == null || data.isEmpty()) {
                ToastUtils.show(R.string.no_more_data);
                return;
            }
            recommendAdapter.addData(data);
        }
        tvRecommend.setVisibility(View.VISIBLE);
        recommendThemeBar.setVisibility(View.VISIBLE);
        pageIndex++;
    }

    /**
     * Returns true and collapses the page when the preview is fully expanded at scrollY 0;
     * otherwise it returns false and the caller handles back as usual.
     */
    public boolean handleBackPress() {
        if (isThemeMissing()) {
            return false;
        }
        if (scrollView.getScrollY() != 0) {
            return false;
        }
        animateScrollTo(scrollThreshold);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("set wallpaper return : MANUFACTURER = "
                + Build.MANUFACTURER + " , resultCode = " + resultCode + ", ok_code = -1 cancel_code = 0");
        // Only request code 100 is handled. RESULT_OK counts as success, and any other result,
        // including cancel, counts as failure.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                onWallpaperSetResult(true);
            } else {
                showApplyFailed();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (previewer != null) {
            previewer.dispose();
        }
        super.onDestroy();
    }

    /**
     * Forwards a result from the bus with null data, which the handling above never reads.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityResultEvent event) {// 注意: 必须 public
        if (event != null) {
            onActivityResult(event.requestCode, event.resultCode, null);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the margin update and list load run once per showPreview.
        root_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_more.getLayoutParams();
        // Leaves space below the grid equal to the bottom bar's height plus 10dp.
        params.bottomMargin = ll_bottom.getHeight() + DensityUtils.dpToPx(AppContextHolder.getContext(), 10);
        rl_more.setLayoutParams(params);

        loadRecommendThemes();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home button goes back only when the host is ThemeDetailActivity; other hosts get the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() instanceof ThemeDetailActivity) {
                getActivity().onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both apply controls share one path. The isApplying lock applies only to own-package themes,
     * so other packages can be sent to the presenter on every tap.
     */
    @OnClick({R.id.bt_wallpaper_apply, R.id.tv_more, R.id.iv_arrow, R.id.ll_download})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_wallpaper_apply:
            case R.id.ll_download:
                if (currentTheme == null) {
                    return;
                }
                if (AppUtils.isOwnPackage(currentTheme.pkgName)) {
                    if (isApplying) {
                        return;
                    } else {
                        isApplying = true;
                    }
                }
                applyTheme();
                break;
            case R.id.tv_more:
            case R.id.iv_arrow:
                if (themeType == 2) {
                    return;
                }
                EventTracker.logEvent("L_Theme_Detail",
                        "More_Click", null, 0);
                openActivity(MoreAppActivity.class);
                break;
        }
    }

    /**
     * Uses reflection to reach View's private scroll cache and set a transparent vertical thumb.
     * Any exception is swallowed, so the default thumb stays.
     */
    private void setScrollBarThumb(Drawable thumb) {
        try {
            Field scrollCacheField = View.class
                    .getDeclaredField("mScrollCache");
            scrollCacheField.setAccessible(true);
            Object scrollCache = scrollCacheField.get(scrollView);

            Field scrollBarField = scrollCache.getClass().getDeclaredField("scrollBar");
            scrollBarField.setAccessible(true);
            Object scrollBar = scrollBarField.get(scrollCache);

            Method method = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            method.setAccessible(true);
            method.invoke(scrollBar, thumb);
        } catch (Exception e) {
        }
    }

    /**
     * Animates the scroll view to the given scrollY.
     *
     * @param scrollY target scroll position
     */
    public void animateScrollTo(int scrollY) {
        // to controll ShopScrollView and Previewer while scrolling
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY",
                scrollY);
        animator.setDuration(300);
        // Shares the listener with snapScroll, so previewer scrolling is disabled for the 300 ms
        // every animated move takes.
        animator.addListener(scrollAnimatorListener);
        animator.start();
    }
}
