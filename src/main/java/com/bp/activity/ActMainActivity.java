/*
 * Main wallpaper browsing screen: a horizontal, snapping carousel of wallpaper previews over a
 * native engine view that plays live wallpapers, plus lock states, the apply flow, ads, a side
 * classification panel and an exit recommendation. WallpaperRepository delivers lists, first from
 * cache and then from the network, and onWallpapersLoaded rebuilds the shared wallpapers list and
 * a queue of WallpaperDownloader tasks. Selecting a page starts that item's download, whose
 * WallpaperTaskListener posts progress and the finished preview back to the UI thread. A
 * load_sence broadcast with code 101 then reaches onReplaceEnd, which starts playback and the next
 * queued download. Applying returns through onActivityResult (request codes 10 and 100) to
 * afterApplySuccess, which may show an interstitial before the success flow. Carousel sizing waits
 * for a step posted after the content layout is measured.
 */
package com.bp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.framework.mvp.RxLifecycleUtil;
import base.framework.mvp.BaseView;
import base.framework.mvp.callback.ApiCallback;

import com.bp.BpApplication;
import com.bp.activity.adapter.ClassifyAdapter;
import com.bp.activity.adapter.ResPreAdapter;
import com.bp.ads.AdAppOpenManager;
import com.bp.ads.AdLoader;
import com.bp.coc.extra.CustomCocos2dxLayerActivity;
import com.bp.coc.extra.NativeCallbackCenter;
import com.bp.core.config.AppConfig;
import com.bp.base.prefs.wallpaper.SettingsProvider;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.global.base.app.AppContextHolder;
import com.bp.net.http.task.DownloadTask;
import com.bp.download.ApiRequest;
import com.bp.download.ClassifyRequest;
import com.bp.download.ExitRecommendRequest;
import com.bp.download.ImageLoader;
import com.bp.download.VersionCheckRequest;
import com.bp.event.FinishEvent;
import com.bp.listener.PopupListener;
import com.bp.listener.UnlockCallback;
import com.bp.model.ClassifyModel;
import com.bp.model.RecommdModel;
import com.bp.launcher.model.ResponseModel;
import com.bp.model.ThemeBean;
import com.bp.model.WallpaperModel;
import com.bp.module.feedback.FeedBackActivity;
import com.bp.module.main.StaticWallpaperSetActivity;
import com.bp.module.main.widget.WallpaperLayoutManager;
import com.bp.module.themestore.MoreAppActivity;
import com.bp.module.themestore.ThemeDetailActivity;
import com.bp.module.themestore.detail.ThemeRepository;
import com.bp.res.WallpaperRepository;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.AppUtils;
import com.bp.util.ConnectivityUtils;
import com.bp.util.CachePreferences;
import com.bp.util.DensityUtils;
import com.bp.util.EventTracker;
import com.bp.util.Logger;
import com.bp.util.NetworkUtils;
import com.bp.util.ToastUtils;
import com.bp.util.WallpaperUtils;
import com.bp.util.push.PushNotificationHelper;
import com.bp.widget.BannerDecoration;
import com.bp.widget.ExitRecomDialog;
import com.bp.widget.MoreContainer;
import com.bp.widget.PageSnapHelper;
import com.bp.widget.PopMark;
import com.bp.widget.PopVersionUpdate;
import com.bp.widget.SnapHelper;
import com.bp.widget.VerticListItemDecoration;
import com.bp.widget.YFloatingButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chengang.library.TickView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lwp.mvp.exception.ApiException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import live.wallpaper.t910000536.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMainActivity extends CustomCocos2dxLayerActivity implements View.OnClickListener, BaseView {

    /**
     * Ten minutes (600000 ms): handleIntent restores the last selected package only if the
     * activity was paused less than this long ago, e.g. a pause 5 minutes earlier gives 300000 <
     * 600000, so it is restored.
     */
    private static final int TIME_OUT = 600000;
    /**
     * Height-to-width ratio of one carousel item; initBannerViews divides the content height by
     * it, so a 1600 px tall area gives rint(1600 / 1.7777778) = 900 px wide items.
     */
    private static final double DEFAULT_WALLPAPER_RATIO = 1.7777777910232544;
    /**
     * These two preference keys are written in onPause and read in handleIntent: the package name
     * of the selected wallpaper and the time it was saved.
     */
    private static final String SP_KEY_WALLPAPER_LAST_POSITION = "wallpaper_list_last_position";
    private static final String SP_KEY_WALLPAPER_DESTROY_TIME = "wallpaper_list_destroy_time";
    /**
     * Stays true in preferences until the first onStartCreateView clears it; only that first run
     * arms the scroll hint and skips the PopMark check.
     */
    private static final String SP_KEY_WALLPAPER_FIRST_START = "wallpaper_first_start";
    /**
     * Preference key for the last PopMark dismissal; onStartCreateView reads the same literal
     * string for its three-day wait.
     */
    private static final String FIRST_CLOSE = "POP_MARK_DISMISSTIME";
    /**
     * Remote Config keys; their values replace the field defaults only after a successful fetch.
     */
    private static final String REMOTE_SHOW_SETTING = "isShowSetting";
    private static final String REMOTE_SHOW_BILLING = "showBilling";
    private static final String REMOTE_SHOW_FORBID = "showForbidToast";
    /**
     * When this preference is true, initViews hides the more button and never attaches its click
     * listener.
     */
    private static final String SP_KEY_HIDE_MORE_BUTTON = "sp_key_hide_more_button";

    /**
     * Set by the static initializer; false makes onStartCreateView stop creation of the activity.
     */
    private static boolean nativeLoaded;
    private TextView applySuccessText;
    private YFloatingButton floatingButton;

    private AlphaAnimation fadeInAnimation;

    private LinearLayout vipUnlockLayout;
    private RelativeLayout loadingLayout;
    /**
     * Stays null when initUnlock finds a VIP user.
     */
    private RewardedVideoManager unlockController;
    private ProgressDialog loadingDialog;

    private RelativeLayout unlockLayout;
    private UnlockListener unlockCallback;
    private ViewGroup bannerContainer;
    private WallpaperRepository wallpaperManager;
    private RelativeLayout aplayLayout;

    ProgressBar progressBar;
    TextView progressText;
    RelativeLayout progressDisplay;
    private ImageView bannerIcon;
    private CircleImageView typeImage;
    private RecyclerView bannerRecycler;
    private FrameLayout rewardAdFrame;
    private FrameLayout loadingFrame;
    private RelativeLayout contentLayout;
    private ImageView faqButton;
    private AnimationDrawable loadingAnimation;
    private ImageView loadingImage;
    private TextView moreButton = null;
    private TextView lockText;
    private ResPreAdapter bannerAdapter;
    private LinearLayoutManager bannerLayoutManager;
    /**
     * Half the computed item width; the first-start scroll hint nudges the carousel by this many
     * pixels.
     */
    private int bannerHalfItemWidth;
    private View lockView;
    private ImageView redDot;

    private ExitRecomDialog exitDialog;
    private boolean recommendShowing;

    private WallpaperLayoutManager wallpaperLayout;
    private View applySuccessView;
    private TickView tickView;
    private boolean popMarkEnabled = true;

    private InterstitialAd interstitialAd;
    private boolean firstResume = true;
    private boolean remoteShowSetting = true;
    private boolean showForbidToast = false;

    private PopMark popMark;
    private MoreContainer moreContainer;
    private boolean classifyShowing;
    private RecyclerView classifyRecycler;
    private ClassifyAdapter classifyAdapter;
    /**
     * ResPreAdapter is given this same list, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<WallpaperModel> wallpapers = new ArrayList<>();
    /**
     * Replaced in place by loadClassifyList, and only when a non-empty list arrives.
     */
    private List<ClassifyModel> classifies = new ArrayList<>();

    /**
     * Downloads waiting to run, one per live item (wallpaperType 1 or 3) whose task status is not
     * 2. onReplaceEnd pops the next one after each shown wallpaper, and onDestroy detaches and
     * drops them, leaving the field null.
     */
    private ArrayList<WallpaperDownloader> taskQueue = new ArrayList<>();

    /**
     * Exit recommendation data; onBackPressed shows the dialog only when the list is non-empty and
     * both bitmaps have arrived.
     */
    private Bitmap recommendIcon;
    private Bitmap recommendPreview;
    private List<RecommdModel> recommendList;
    private Handler uiHandler = new Handler();

    private View blackBackground;
    /**
     * Time of the last classify request, stamped before the request is sent; it starts at 0.
     */
    private long lastClassifyFetchTime;
    private boolean popMarkShown = false;
    private BroadcastReceiver loadReceiver;
    /**
     * Index into wallpapers of the selected page, already reduced modulo the list size by
     * onPageSelect.
     */
    int currentIndex = 0;

    /**
     * Selection before the latest onPageSelect; onWallpaperSelected compares it with currentIndex
     * to tell a re-snap onto the same page from a move to another page.
     */
    private int previousIndex = 0;
    /**
     * True while a live item is selected; onReplaceEnd ignores broadcasts while it is false, and
     * any page drag clears it.
     */
    private boolean dynamicShown = true;
    private boolean pathReplaced;
    /**
     * currentShowPath is the last path reported by a code 101 broadcast, and currentPath is the
     * target path of the selected live item's download; when they are equal the engine already
     * shows that wallpaper.
     */
    private String currentShowPath;
    private String currentPath;
    /**
     * Package asked for by a push or the param_name extra; it wins over lastPkgName when the start
     * page is chosen.
     */
    private String pendingPkgName;
    /**
     * Set by applyWallpaper and read in onActivityResult's request code 10 branch: the resource
     * path to store and the live wallpaper service to check.
     */
    private String applyPath;
    private String applyTargetPath;
    /**
     * Measured size of the content layout, known only once the runnable posted in
     * onStartCreateView has run.
     */
    private int contentWidth;
    private int contentHeight;
    private Handler delayHandler = new Handler();
    private boolean showBilling = false;
    private ViewTreeObserver.OnDrawListener scrollListener;
    /**
     * hasScrollHint allows the first-start nudge, and scrollHintDone marks that the nudge has run,
     * so the next page selection only undoes it. A touch on the carousel clears both.
     */
    private boolean hasScrollHint;
    private boolean scrollHintDone;

    /**
     * Adapter position whose native ad container is hidden while that item is selected and shown
     * again once the selection sits next to it; it moves to each selected item whose type is not
     * 0.
     */
    private int coverPosition = 4;
    private boolean fromLauncher = false;
    private boolean firstStart;
    /**
     * Package of the wallpaper selected at the last pause, restored only within TIME_OUT.
     */
    private String lastPkgName;
    /**
     * When true, indexOfPackage returns 0 whatever it finds.
     */
    private boolean ignoreLastPosition;

    static {
        // Loads the native engine library once per class load; a failure is recorded in the flag
        // instead of breaking class initialization.
        try {
            System.loadLibrary("cocos2dcpp");
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            nativeLoaded = false;
        }
    }

    @Override
    public void onEngineInitialized() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.w_activity_main_noemoji;
    }

    /**
     * This and the next override return 0, so no edit text or GL surface is looked up by id;
     * getCocos2dxGlSurfaceView supplies the surface from wallpaperLayout instead.
     */
    @Override
    protected int getCocos2dxEditTextId() {
        return 0;
    }

    @Override
    protected int getCocos2dxGLSurfaceViewId() {
        return 0;
    }

    /**
     * Registers for the load_sence broadcast: code 100 ends an apply and code 101 carries the path
     * now shown. The receiver object is reused if it already exists, and onDestroy unregisters it.
     */
    private void registerLoadReceiver() {
        if (loadReceiver == null) {
            loadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra gives 0, which matches neither branch, so the broadcast is
                    // ignored.
                    int status = intent.getIntExtra("code", 0);
                    if (status == 100) {
                        onApplyFinished();
                    } else if (status == 101) {
                        String path = intent.getStringExtra("data");
                        onReplaceEnd(path);
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("load_sence");
        // From Android 13 an app-only receiver must say so, and from 14 it must say either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loadReceiver, filter);
        }
    }

    /**
     * For VIP users a request to show is refused, so for them the banner can only be hidden; a
     * request to hide is always applied.
     */
    private void setBannerVisible(boolean visible) {
        if (visible == true) {
            if (!ConnectivityUtils.isVip()) {
                bannerContainer.setVisibility(View.VISIBLE);
            }
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the carousel from the measured content area and adds the lock and loading overlays, so
     * contentWidth, contentHeight and initBanner's recycler must already be set. Example: 1080 x
     * 1600 gives an item width of 900 and a margin of (1080 - 900) / 2 = 90, used as side padding
     * so one item sits centered.
     */
    private void initBannerViews() {
        int width;
        int height = contentHeight;
        width = (int) Math.rint((height + 0.0) / DEFAULT_WALLPAPER_RATIO);
        Logger.debug("bannerview content\u00a0width = " + contentWidth + " height = " + contentHeight + " itemWidth = " + width);
        int margin = (int) ((contentWidth - width) / 2.0f);
        Logger.debug("bannerview leftRightMargin = " + margin);

        wallpaperLayout.setPadding(margin, 0, margin, 0);
        rewardAdFrame.setPadding(margin, 0, margin, 0);
        loadingFrame.setPadding(margin, 0, margin, 0);

        // The type icon sits 28 px inside the item's top-left corner.
        bannerIcon.setPadding(margin + 28, 28, 0, 0);
        bannerHalfItemWidth = width / 2;
        // The recycler's side padding is the margin minus 9 dp, e.g. a margin of 90 and 9 dp
        // converting to 27 px gives 63 px.
        bannerRecycler.setPadding(margin - DensityUtils.dpToPx(this, 9.0F), 0, margin - DensityUtils.dpToPx(this, 9.0F), 0);

        // Inflated without attaching and then added by hand; the lock icon's click goes to
        // onClick's unlock case.
        View lockLayout = LayoutInflater.from(this).inflate(R.layout.w_lock_layout, rewardAdFrame, false);
        lockText = lockLayout.findViewById(R.id.tv_lock);
        lockView = lockLayout.findViewById(R.id.iv_lock);
        lockView.setOnClickListener(this);
        rewardAdFrame.addView(lockLayout);
        View loadLayout = LayoutInflater.from(this).inflate(R.layout.w_load_layout, loadingFrame, false);
        loadingImage = loadLayout.findViewById(R.id.iv_loading);
        loadingFrame.addView(loadLayout);
        // The frame animation runs from creation onward; only the loading frame's visibility
        // changes later.
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.iv_loading_anim);
        loadingImage.setBackground(loadingAnimation);
        loadingAnimation.start();
    }

    /**
     * Sets the overlay buttons for one item from the lock level AppUtils computes: 0 shows apply
     * for type 0 items, 1 shows the reward-ad unlock views, and 2 shows the button that opens
     * BillingActivity. Any other level leaves every view as it was.
     */
    private void updateLockState(WallpaperModel info) {
        int unLock = AppUtils.getWallpaperLockLevel(info);
        Logger.debug("view level = " + unLock);
        switch (unLock) {
            case 0:
                if (info.type == 0) {
                    aplayLayout.setVisibility(View.VISIBLE);
                    setBannerVisible(true);
                } else {
                    // Level 0 with a type other than 0 only hides the banner; aplayLayout keeps
                    // its current visibility.
                    setBannerVisible(false);
                }
                vipUnlockLayout.setVisibility(View.GONE);
                rewardAdFrame.setVisibility(View.GONE);
                unlockLayout.setVisibility(View.GONE);
                break;
            case 1:
                aplayLayout.setVisibility(View.GONE);
                rewardAdFrame.setVisibility(View.VISIBLE);
                unlockLayout.setVisibility(View.VISIBLE);
                vipUnlockLayout.setVisibility(View.GONE);
                setBannerVisible(false);
                break;
            case 2:
                aplayLayout.setVisibility(View.GONE);
                rewardAdFrame.setVisibility(View.GONE);
                unlockLayout.setVisibility(View.GONE);
                vipUnlockLayout.setVisibility(View.VISIBLE);
                setBannerVisible(false);
                break;
        }
    }

    /**
     * Shown through UnlockListener while a rewarded ad loads; skipped once the activity is
     * finishing or destroyed.
     */
    private void showLoadingDialog(Context context) {
        if (!isFinishing() && !isDestroyed()) {
            loadingDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_video), true, true);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back cancels the ad request, and returning false lets the dialog's own
                    // cancel handling close it, since it was created cancelable.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        unlockController.cancelRequest();
                    }
                    return false;
                }
            });
            // Touching outside does not dismiss it, so only back or dismissLoadingDialog closes
            // it.
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // While finishing, the dialog is left open and the reference is kept.
            if (!isFinishing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Shows PopMark at most once per activity instance, because popMarkShown is set when it
     * appears.
     */
    private void showPopMark() {
        if (popMarkEnabled && !popMarkShown) {
            if (isFinishing()) {
                return;
            }
            popMark = new PopMark(this);
            popMark.setListener(new PopupListener() {
                @Override
                public void onPopShow() {
                    popMarkShown = true;
                }

                @Override
                public void onPopDismiss() {
                    long time = System.currentTimeMillis();
                    // This timestamp is what the three-day check in onStartCreateView compares
                    // against.
                    CachePreferences.putLong(ActMainActivity.this, FIRST_CLOSE, time);
                    Log.i("onPopDismiss", "onPopDismiss: :" + time);
                }
            });
            popMark.showPopWindow(getWallpaperView(), BpApplication.getContext().getPackageName());
        }
    }

    /**
     * 3 * 24 * 60 * 60 * 1000 = 259200000 ms, three days, which fits in an int before it widens to
     * long.
     */
    private long getPopMarkInterval() {
        return 3 * 24 * 60 * 60 * 1000;
    }

    /**
     * Cancel closes the activity, and download logs the click and opens the recommended package's
     * store page with a referrer tag.
     */
    private void showExitRecommend(final RecommdModel recommd, Bitmap icon, Bitmap preview) {
        recommendShowing = true;
        Logger.debug("recomm showing");
        exitDialog = new ExitRecomDialog(new ExitRecomDialog.PopListener() {
            @Override
            public void onCancelClick() {
                finish();
            }

            @Override
            public void onDownloadClick() {
                if (recommd != null) {
                    EventTracker.logEvent("LWP_MainPage", "ExitRecomClick", ActMainActivity.this.getPackageName(), 0);
                    AppUtils.openPlayStoreWithReferrer(ActMainActivity.this, recommd.pkgName, "lwp_magicbox_exit_pop");
                }
            }
        });

        // The dialog object is created and kept even when it is not shown, so onBackPressed's
        // isShow check has something to query.
        if (!ActMainActivity.this.isFinishing() && !ActMainActivity.this.isDestroyed()) {
            exitDialog.showPopWindow(this, getWallpaperView(), recommd, icon, preview);
        }
    }

    /**
     * If an interstitial is loaded and the user is not VIP it is shown first, with the banner
     * hidden, and InterstitialAdListener.onAdClosed later calls showApplySuccess; otherwise
     * success is shown at once.
     */
    private void afterApplySuccess() {
        if (interstitialAd != null && interstitialAd.isLoaded() && !ConnectivityUtils.isVip()) {
            setBannerVisible(false);
            interstitialAd.show();
        } else {
            showApplySuccess();
        }
    }

    /**
     * Toasts success. Outside launcher mode it then queries a theme for this package and opens
     * ThemeDetailActivity with it, unless AdFrequencyLimiter reports a limit.
     */
    private void showApplySuccess() {
        ToastUtils.show(R.string.hint_set_wallpaper_success);
        if (fromLauncher) {
            return;
        }
        boolean themeEnabled = AppConfig.getInstance().shouldShowTheme();
        boolean themeDetailEnabled = AppConfig.getInstance().shouldShowTheme();
        if (themeEnabled || themeDetailEnabled) {
            ThemeRepository.getInstance().queryTheme(AppContextHolder.getContext().getPackageName(), new ApiCallback<ThemeBean>(this) {
                @Override
                protected void onSuccess(ThemeBean bean) {
                    if (AdFrequencyLimiter.isLimited()) {
                        return;
                    }
                    Intent intent = new Intent(ActMainActivity.this, ThemeDetailActivity.class);
                    intent.putExtra("theme_info", bean);
                    intent.putExtra("theme_type", 1);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Called only when the snapped index differs from the previous one, and has no body.
     */
    private void onSelectionChanged() {

    }

    /**
     * Adaptive anchored banner sized to the screen width in dp, e.g. 1080 px at density 2.625
     * gives (int) 411.43 = 411.
     */
    private AdSize getBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds the horizontal carousel over the shared wallpapers list and attaches a page snap
     * helper whose callbacks drive selection. It runs from the runnable posted in
     * onStartCreateView, before initBannerViews and the first data load.
     */
    public void initBanner() {
        bannerRecycler = (RecyclerView) findViewById(R.id.rv_banner);
        bannerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        bannerAdapter = new ResPreAdapter(this, wallpapers);
        BannerDecoration bannerDecoration = new BannerDecoration(9);
        bannerRecycler.setLayoutManager(bannerLayoutManager);
        bannerRecycler.setAdapter(bannerAdapter);
        bannerRecycler.addItemDecoration(bannerDecoration);
        SnapHelper snapHelper = new PageSnapHelper();
        snapHelper.setListener(new SnapHelper.PageChangeListener() {
            @Override
            public void onPageScroll() {
                // Any drag hides the overlays and pauses the live preview until a page is selected
                // again.
                onPageScrollStart();
                findViewById(R.id.re_aplay).setVisibility(View.GONE);
            }

            @Override
            @SuppressLint("ResourceType")
            public void onPageSelect(int pos) {
                // An empty list means no data yet, so the selection is ignored.
                int size = wallpapers.size();
                if (size == 0) {
                    return;
                }

                // Reduces the snap position to a list index: with 5 wallpapers, position 7 maps to
                // 2.
                int index = pos % size;
                previousIndex = currentIndex;
                currentIndex = index;
                if (previousIndex != currentIndex) {
                    onSelectionChanged();
                }

                // When the selection moves next to the cover position, that position's ad
                // container is shown again, e.g. cover 4 and selection 3 gives |4 - 3| = 1.
                if (Math.abs(coverPosition - currentIndex) == 1) {
                    Logger.debug("rvbanner cover native ad");
                    RecyclerView.ViewHolder holder = bannerRecycler.findViewHolderForAdapterPosition(coverPosition);
                    if (holder instanceof ResPreAdapter.GoogleAdHolder) {
                        ((ResPreAdapter.GoogleAdHolder) holder).adContainer.setVisibility(View.VISIBLE);
                    }
                }

                // Type 0 items show the apply button with a one-second fade-in, plus the static or
                // live icon and unlock text; other types hide these and become the new cover
                // position.
                if (wallpapers.get(currentIndex).type == 0) {
                    findViewById(R.id.re_aplay).setVisibility(View.VISIBLE);
                    fadeInAnimation.setDuration(1000);
                    findViewById(R.id.re_aplay).startAnimation(fadeInAnimation);
                    if (wallpapers.get(currentIndex).wallpaperType == 0) {
                        bannerIcon.setImageDrawable(getResources().getDrawable(R.drawable.bpic_app_picicon));
                        lockText.setText(R.string.video_to_unlock_wallpaper);
                    } else {
                        bannerIcon.setImageDrawable(getResources().getDrawable(R.drawable.bpic_app_move_picicon));
                        lockText.setText(R.string.video_to_unlock_live_wallpaper);
                    }
                    bannerIcon.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.re_aplay).setVisibility(View.GONE);
                    bannerIcon.setVisibility(View.GONE);
                    coverPosition = currentIndex;
                    RecyclerView.ViewHolder holder = bannerRecycler.findViewHolderForAdapterPosition(coverPosition);
                    if (holder instanceof ResPreAdapter.GoogleAdHolder) {
                        ((ResPreAdapter.GoogleAdHolder) holder).adContainer.setVisibility(View.GONE);
                    }
                }
                // Then starts the download or playback for the newly selected item.
                onWallpaperSelected();
            }

            @Override
            public void onLastPage() {
                // Reaching the last page opens more apps with type 1, which separates it in the
                // event log from the button's 0.
                openMoreApps(1);
            }
        });
        snapHelper.attachToRecyclerView(bannerRecycler);
    }

    private void setWallpaperPlaying(boolean playing) {
        wallpaperLayout.setWallpaperShown(playing);
    }

    /**
     * Slides the classification panel in over a dimmed background and gives its adapter the
     * classifies already loaded; later loads reach the adapter only while classifyShowing is true.
     */
    private void showClassifyPanel() {
        Animation right_in = AnimationUtils.loadAnimation(this, R.anim.activity_right_in);
        Animation bg_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        blackBackground.setAnimation(bg_in);
        moreContainer.setAnimation(right_in);
        moreContainer.setVisibility(View.VISIBLE);
        blackBackground.setVisibility(View.VISIBLE);
        classifyShowing = true;
        classifyAdapter.setModels(classifies);
    }

    /**
     * Reached from the panel's back view, a right fling and onBackPressed.
     */
    private void hideClassifyPanel() {
        Animation right_out = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        Animation bg_out = AnimationUtils.loadAnimation(this, R.anim.bg_out);
        blackBackground.setAnimation(bg_out);
        moreContainer.setAnimation(right_out);
        moreContainer.setVisibility(View.GONE);
        blackBackground.setVisibility(View.GONE);
        classifyShowing = false;
    }

    /**
     * Request 10 is the live wallpaper branch, using applyPath and applyTargetPath from
     * applyWallpaper; 100 is the StaticWallpaperSetActivity request started there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("set wallpaper return : MANUFACTURER = " + Build.MANUFACTURER + " , resultCode = " + resultCode + ", ok_code = " + RESULT_OK + " cancel_code = " + RESULT_CANCELED);
        if (requestCode == 10) {
            // For these two manufacturers the result code is not used, and success is decided by
            // whether the target live wallpaper service is now set. Other devices need RESULT_OK
            // and also leave preview mode.
            if (Build.MANUFACTURER.equalsIgnoreCase("OPPO") || Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                if (WallpaperUtils.isWallpaperSet(this, applyTargetPath)) {
                    SettingsProvider.getInstance(this).setResDirPath(false, applyPath);
                    afterApplySuccess();
                }
            } else {
                if (resultCode == RESULT_OK) {
                    SettingsProvider.getInstance(AppContextHolder.getContext()).setPreviewMode(false);
                    SettingsProvider.getInstance(AppContextHolder.getContext()).setResDirPath(false, applyPath);
                    afterApplySuccess();
                }
            }
        } else if (requestCode == 100) {
            // The static setter's loading layout is hidden on any result, success or not.
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (resultCode == RESULT_OK) {
                afterApplySuccess();
            }
        }
    }

    /**
     * Hands a finished download to the engine view; ApplyRunnable calls it on the UI thread.
     */
    final void applyPreview(byte type, String path, String targetPath) {
        wallpaperLayout.loadWallpaper(type, path, targetPath);
    }

    /**
     * Returns null when the list is empty or the index is out of range, e.g. before the first
     * load, so callers check for it.
     */
    WallpaperModel getCurrentWallpaper() {
        if (currentIndex >= 0 && currentIndex < wallpapers.size()) {
            return wallpapers.get(currentIndex);
        }
        return null;
    }

    /**
     * Posts the package name and fixed version strings; if the response's result object has hasNew
     * set to true, the update pop-up is shown on the UI thread. The task from request is returned.
     */
    private DownloadTask requestVersionCheck() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pkgName", getPackageName());
        params.put("versionCode", "201863");
        params.put("versionName", "2.4.2");

        ApiRequest request = new VersionCheckRequest();
        request.setParams(params);

        return request.request(new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                Logger.debug("content = " + content);
                ResponseModel model = new ResponseModel();
                try {
                    // A missing or mistyped field throws JSONException, which is logged, so no
                    // pop-up is shown.
                    JSONObject obj = new JSONObject(content);
                    model.code = obj.getInt("code");
                    model.msg = obj.getString("msg");
                    model.result = obj.getString("result");
                    if (model.success()) {
                        JSONObject result = new JSONObject(model.result);
                        if (result.getBoolean("hasNew")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new PopVersionUpdate(ActMainActivity.this).showPopWindow(getWallpaperView());
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }

            }

            @Override
            public void onFailure() {
                Logger.debug("check version error!!!");
            }
        });
    }

    /**
     * The engine view also serves as the anchor for each pop-up window in this class.
     */
    public final View getWallpaperView() {
        return findViewById(R.id.view_wallpaler);
    }

    /**
     * Callable from a download callback, because the reset runs through runOnUiThread; the null
     * checks cover calls made before initViews has found the views.
     */
    final void resetProgress() {
        try {
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                    }
                    if (progressText != null) {
                        progressText.setText("0%");
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Asks the repository to reload; the results arrive through the listener set in
     * onStartCreateView.
     */
    private void refreshWallpaperManager() {
        try {
            if (wallpaperManager != null) {
                wallpaperManager.refresh();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Each call replaces interstitialAd with a new load; onAdClosed calls it again so a fresh ad
     * is ready for the next apply.
     */
    private void loadInterstitial() {
        Logger.debug("ads --> id = " + getString(R.string.Interstitial_ad_apply_id));
        interstitialAd = AdLoader.loadInterstitial(getApplicationContext(), getString(R.string.Interstitial_ad_apply_id), new InterstitialAdListener(this));
    }

    /**
     * The helper is given the last fetch time and a window of 300000 ms (five minutes), and when
     * it returns false nothing is sent. The time is stamped before the request, so a failed
     * request also starts a new window.
     */
    private void loadClassifyList() {
        boolean needRequest = AppUtils.isTimeoutElapsed(lastClassifyFetchTime, (60 * 1000) * 5);
        if (!needRequest) {
            return;
        }
        lastClassifyFetchTime = System.currentTimeMillis();
        ApiRequest request = new ClassifyRequest();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", getString(R.string.default_type_code));
        params.put("pkgName", getPackageName());
        request.setParams(params);
        request.request(new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                Logger.debug("moredata content = " + content);
                ResponseModel model = new ResponseModel();
                try {
                    JSONObject obj = new JSONObject(content);
                    model.code = obj.getInt("code");
                    model.msg = obj.getString("msg");
                    model.result = obj.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only code 0 is accepted, and its result string is decoded with Gson into
                // ClassifyModel objects.
                if (model.code == 0) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ClassifyModel>>() {

                    }.getType();
                    List<ClassifyModel> list = gson.fromJson(model.result, type);
                    // A null or empty list keeps the previous classifications.
                    if (list != null && list.size() > 0) {
                        classifies.clear();
                        classifies.addAll(list);
                        if (classifyShowing) {
                            classifyAdapter.setModels(classifies);
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Rebuilds the shared list and the download queue from a repository result, where fromReousrce
     * is true for the cache result and false for the network one. It then picks the start page
     * (cache result only), arms the scroll hint and starts the selected live item's download.
     */
    private void onWallpapersLoaded(List<WallpaperModel> result, boolean fromReousrce) {
        Logger.debug("ActMainActivity onLoadWallpaperData start!!!");
        // taskQueue is null after onDestroy, so a late result stops here.
        if (wallpapers == null || taskQueue == null || result == null) {
            Logger.warn((wallpapers == null ? "wallpaperDatas == null" : "") + (taskQueue == null ? "taskQueue == null" : "") + (result == null ? "result == null" : ""));
            return;
        }

        // Both lists are emptied before refilling; the adapter learns of the change through
        // notifyDataSetChanged below.
        wallpapers.clear();
        taskQueue.clear();

        // Always 0 after clear, so each downloader id is the item's index in result.
        int existingCount = wallpapers.size();
        for (int i = 0; i < result.size(); i++) {
            try {
                WallpaperModel info = result.get(i);
                // Duplicates are skipped.
                if (!wallpapers.contains(info)) {
                    // wallpaperType 2 forces type 2 on the model, which makes it a non-type-0 item
                    // for the lock and icon logic.
                    if (info.wallpaperType == 2) {
                        info.type = 2;
                    }

                    // Only types 1 and 3 get a downloader, for resPath and moviePath respectively,
                    // and its listener routes progress and completion back to this activity.
                    if (info.wallpaperType == 1 || info.wallpaperType == 3) {
                        if (info.wallpaperType == 1) {
                            info.task = new WallpaperDownloader(existingCount + i, info.resPath, info.wallpaperType);
                        } else if (info.wallpaperType == 3) {
                            info.task = new WallpaperDownloader(existingCount + i, info.moviePath, info.wallpaperType);
                        } else {
                            return;
                        }
                        info.task.listener = new WallpaperTaskListener(this, info);
                        // Tasks with status 2 stay on the model but are not queued.
                        if (info.task.status != 2 && taskQueue != null) {
                            taskQueue.add(info.task);
                        }
                    }
                    wallpapers.add(info);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        // Only network data is reordered and written to the cache file; all type 2 items move to
        // the end in their order.
        if (!fromReousrce) {
            // wallpapers of type 2 are moved to the end of the list
            List<WallpaperModel> last = new ArrayList<>();
            Iterator<WallpaperModel> it = wallpapers.iterator();
            while (it.hasNext()) {
                WallpaperModel info = it.next();
                if (info.wallpaperType == 2) {
                    it.remove();
                    last.add(info);
                }
            }
            wallpapers.addAll(last);
            Gson gson = new Gson();
            Type type = new TypeToken<List<WallpaperModel>>() {
            }.getType();
            // Serialized after the reordering, so the cached file already has the type 2 items
            // last.
            String json = gson.toJson(wallpapers, type);
            AppUtils.writeStringToFile(json, BpApplication.cachePath + File.separator + "wallpapers" + File.separator + "local_data_json.txt");
        }

        // The hint needs a second item to nudge toward and is armed only for the cache result.
        if (wallpapers.size() >= 2 && fromReousrce) {
            hasScrollHint = true;
        } else {
            hasScrollHint = false;
        }

        try {
            bannerAdapter.notifyDataSetChanged();
            // Only the cache result picks the start page; a later network result keeps the current
            // index.
            if (fromReousrce) {
                currentIndex = findStartPosition();
                bannerRecycler.scrollToPosition(currentIndex);
                // Any touch cancels a pending or finished hint so it does not fight the user's
                // scroll, and returning false lets the recycler still handle the touch.
                bannerRecycler.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        hasScrollHint = false;
                        scrollHintDone = false;
                        return false;
                    }
                });
            }
            // On first start at page 0, the draw listener posts a nudge of half an item over 500
            // ms, delayed by 500 ms. The listener removes itself when that runs, and
            // scrollHintDone stops repeat nudges from draws that fire before the removal.
            if (firstStart && currentIndex == 0 && hasScrollHint) {
                scrollListener = new ViewTreeObserver.OnDrawListener() {
                    @Override
                    public void onDraw() {
                        if (currentIndex == 0 && hasScrollHint) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bannerRecycler.getViewTreeObserver().removeOnDrawListener(scrollListener);
                                    if (!scrollHintDone) {
                                        scrollHintDone = true;
                                        bannerRecycler.smoothScrollBy(bannerHalfItemWidth, 0, new LinearInterpolator(), 500);
                                    }
                                }
                            }, 500);
                        }
                    }
                };
                bannerRecycler.getViewTreeObserver().addOnDrawListener(scrollListener);

            }

            // If the start item is live, its download starts now with the loading frame shown, and
            // currentPath records the target that onReplaceEnd must match.
            if (wallpapers != null && wallpapers.size() > currentIndex && (wallpapers.get(currentIndex).wallpaperType == 1 || wallpapers.get(currentIndex).wallpaperType == 3)) {
                loadingFrame.setVisibility(View.VISIBLE);
                currentPath = wallpapers.get(currentIndex).task.getTargetPath();
                wallpapers.get(currentIndex).task.start();
            }

            // Static start items hide the progress display and set the lock views at once. With an
            // empty list these lookups throw IndexOutOfBoundsException, which the catch logs, so
            // the remaining steps are skipped.
            if (wallpapers.get(currentIndex).wallpaperType == 0) {
                progressDisplay.setVisibility(View.GONE);
                updateLockState(wallpapers.get(currentIndex));
            }

            // Sets the icon and unlock text for the start item the same way onPageSelect does.
            if (wallpapers.get(currentIndex).type == 0) {
                if (wallpapers.get(currentIndex).wallpaperType == 0) {
                    bannerIcon.setImageDrawable(getResources().getDrawable(R.drawable.bpic_app_picicon));
                    lockText.setText(R.string.video_to_unlock_wallpaper);
                } else {
                    bannerIcon.setImageDrawable(getResources().getDrawable(R.drawable.bpic_app_move_picicon));
                    lockText.setText(R.string.video_to_unlock_live_wallpaper);
                }
                bannerIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.debug("ActMainActivity onLoadWallpaperData end!!!");
    }

    /**
     * Registers as the native callback listener, which finish releases, and with EventBus, guarded
     * so a second call does not register twice.
     */
    @Override
    protected void onFinishedCreateView(Bundle savedInstanceState) {
        super.onFinishedCreateView(savedInstanceState);
        NativeCallbackCenter.setListener(this);
        getString(R.string.default_type_code);
        Logger.debug("ActMainActivity onFinishedCreateView !!!");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * A new intent can change pendingPkgName and launcher mode, and then the repository is asked
     * to reload.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        refreshWallpaperManager();
    }

    /**
     * Called on a drag: clears dynamicShown so onReplaceEnd ignores broadcasts for the old item,
     * stops playback, hides every overlay and resets progress to 0%.
     */
    private void onPageScrollStart() {
        dynamicShown = false;
        setWallpaperPlaying(false);
        progressDisplay.setVisibility(View.GONE);
        rewardAdFrame.setVisibility(View.GONE);
        loadingFrame.setVisibility(View.GONE);
        bannerIcon.setVisibility(View.GONE);
        floatingButton.hide();
        resetProgress();
    }

    /**
     * Runs after each snap. Right after the first-start hint it only clears the flag and, if the
     * hint landed on page 1, scrolls back to 0 after 300 ms, without loading anything.
     */
    private void onWallpaperSelected() {
        floatingButton.show();
        if (scrollHintDone) {
            scrollHintDone = false;
            if (currentIndex == 1) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bannerRecycler.smoothScrollToPosition(0);
                    }
                }, 300);
            }
            return;
        }

        WallpaperModel wallpaperModel = wallpapers.get(currentIndex);
        Logger.debug("WallpaperManager : " + wallpaperModel.id + "::" + wallpaperModel.unLock);
        Logger.debug("WallpaperSelect : index = " + currentIndex + " wallpapertype = " + wallpaperModel.wallpaperType);
        Logger.info("wallpaper pkgname = " + wallpaperModel.pkgName);
        // For a live item, playback resumes if the snap stayed on the same page and the engine
        // already shows its path; otherwise the download starts and the loading frame stays until
        // onReplaceEnd.
        if (wallpaperModel.wallpaperType == 1 || wallpaperModel.wallpaperType == 3) {
            Logger.debug("WallpaperSelect : show dynamic ");
            dynamicShown = true;
            currentPath = wallpaperModel.task.getTargetPath();
            if (previousIndex == currentIndex && currentPath.equals(currentShowPath)) {
                Logger.debug("WallpaperSelect : show dynamic 1");
                updateLockState(wallpaperModel);
                setWallpaperPlaying(true);
            } else {
                Logger.debug("WallpaperSelect : show dynamic 2");
                loadingFrame.setVisibility(View.VISIBLE);
                wallpaperModel.task.start();
            }
        } else {
            // For a static item the engine is stopped and paused, and only the lock state is
            // shown.
            setWallpaperPlaying(false);
            wallpaperLayout.onPause();
            updateLockState(wallpaperModel);
        }
    }

    /**
     * Live items (1 and 3) must be ready, and type 1 also needs the engine view visible. If the
     * same path is already the active live wallpaper the success flow runs directly; otherwise
     * WallpaperUtils.previewWallpaper is called. Static items go to StaticWallpaperSetActivity
     * under request 100.
     */
    public void applyWallpaper(WallpaperModel model) {
        if (model == null) {
            return;
        }
        Log.i("setWallpaper  : ", model.guidePath + ":" + model.resPath);
        // The first-unlock flag set by UnlockListener is used up by the first apply attempt, even
        // one that stops at the empty-path check below.
        if (model.isFirstUnLock) {
            model.isFirstUnLock = false;
        }
        if (TextUtils.isEmpty(model.guidePath) && TextUtils.isEmpty(model.resPath)) {
            return;
        }

        EventTracker.logEvent("LWP_MainPage", "Apply_Click", model.pkgName, currentIndex);
        if (model.wallpaperType == 1 || model.wallpaperType == 3) {
            // Counted before the readiness check, so a refused attempt is counted too.
            AdAppOpenManager.noDisplayCount++;
            if (!model.hasReady() || (model.wallpaperType == 1 && wallpaperLayout.getVisibility() != View.VISIBLE)) {
                Toast.makeText(this, R.string.tip_live_wallpaper_loading, Toast.LENGTH_SHORT).show();
                return;
            }
            // Captured here because currentPath changes with later selections before the preview
            // result returns.
            applyPath = currentPath;
            applyTargetPath = WallpaperUtils.getLiveWallpaperServiceName(this, model.wallpaperType);
            String appliedPath = SettingsProvider.getInstance(this).getResDirPath(false);
            boolean isApplied = WallpaperUtils.isWallpaperSet(this, applyTargetPath);
            if (isApplied && TextUtils.equals(appliedPath, applyPath)) {
                afterApplySuccess();
            } else {
                WallpaperUtils.previewWallpaper(this, currentPath, applyTargetPath);
            }
        } else {

            Intent intent = new Intent(this, StaticWallpaperSetActivity.class);
            intent.putExtra("img_url", model.guidePath);
            intent.putExtra("fromLauncher", fromLauncher);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * The start page is the pending package if there is one, else the one saved at the last pause;
     * either way it is 0 if the package is not found or ignoreLastPosition is set.
     */
    private int findStartPosition() {
        if (!TextUtils.isEmpty(pendingPkgName)) {
            return indexOfPackage(pendingPkgName);
        }
        return indexOfPackage(lastPkgName);
    }

    /**
     * Linear scan for the first item whose pkgName equals the argument, where items with a null
     * pkgName never match. Example: [x, y, z] and y gives 1, while an unknown or null name leaves
     * i equal to the size, which becomes 0.
     */
    private int indexOfPackage(String pkgName) {
        int i = 0;
        for (; i < wallpapers.size(); i++) {
            String existPkg = wallpapers.get(i).pkgName;
            if (existPkg != null && existPkg.equals(pkgName)) {
                break;
            }
        }
        if (i >= wallpapers.size()) {
            i = 0;
        }

        return ignoreLastPosition ? 0 : i;
    }

    /**
     * Type 0, or a missing type, which getInt reads as 0, does nothing. Type 103 reads the package
     * to show from the push JSON, and other types go to PushNotificationHelper.
     */
    private void handlePushIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        int type = bundle.getInt("type");
        if (type == 0) {
            return;
        }
        if (type == 103) {
            String pushContent = PushNotificationHelper.getPushContent(intent);
            if (!TextUtils.isEmpty(pushContent)) {
                try {
                    JSONObject json = new JSONObject(pushContent);
                    // A missing key gives an empty string, which findStartPosition treats as no
                    // request.
                    pendingPkgName = json.optString("pkgName", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            PushNotificationHelper.handlePushIntent(this, intent);
        }
    }

    /**
     * Called from onStartCreateView and onNewIntent before data arrives, so the start-page fields
     * are set by the time findStartPosition runs.
     */
    private void handleIntent(Intent intent) {
        handlePushIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("param_name")) {
            // param_name overrides any package taken from a push above.
            pendingPkgName = extras.getString("param_name", "");
        }
        if (extras != null && extras.containsKey("fcm_wallpaper") && extras.getBoolean("fcm_wallpaper")) {
            EventTracker.logEvent("Firebase_msg", "fcm_wallpaper_click", pendingPkgName, 0);
        }
        if (extras != null && extras.containsKey("fromLauncher")) {
            fromLauncher = extras.getBoolean("fromLauncher", false);
        }
        // With no saved time the default 0 makes the difference huge, so lastPkgName is left
        // unchanged.
        long destroyTime = CachePreferences.getLong(this, SP_KEY_WALLPAPER_DESTROY_TIME, 0L);
        if (System.currentTimeMillis() - destroyTime < TIME_OUT) {
            lastPkgName = CachePreferences.getString(this, SP_KEY_WALLPAPER_LAST_POSITION, "");
        }
        if (!fromLauncher) {
            // The version check is skipped in launcher mode and otherwise delayed by 1 s.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestVersionCheck();
                }
            }, 1000);
        }
    }

    /**
     * Fetches recommendations and loads the first entry's icon and preview into fields; until both
     * bitmaps are set, back just finishes the activity.
     */
    private DownloadTask requestExitRecommend() {
        ApiRequest request = new ExitRecommendRequest();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", getString(R.string.default_type_code));
        params.put("pkgName", getPackageName());
        request.setParams(params);
        return request.request(new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                Logger.debug("Exit Recommend result:" + content);
                ResponseModel model = new ResponseModel();
                try {
                    JSONObject obj = new JSONObject(content);
                    model.code = obj.getInt("code");
                    model.msg = obj.getString("msg");
                    model.result = obj.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model.code == 0) {
                    Logger.debug("Exit Recommend result: result = " + model.result);
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<RecommdModel>>() {

                    }.getType();
                    recommendList = gson.fromJson(model.result, type);
                    if (recommendList != null && recommendList.size() > 0) {
                        ImageLoader.loadImage(BpApplication.getContext(), recommendList.get(0).iconPath, new ImageLoader.ImageDownloadListener() {
                            @Override
                            public void onImageDownload(Bitmap bitmap) {
                                recommendIcon = bitmap;
                            }
                        });
                        ImageLoader.loadImage(BpApplication.getContext(), recommendList.get(0).recomPath, new ImageLoader.ImageDownloadListener() {
                            @Override
                            public void onImageDownload(Bitmap bitmap) {
                                recommendPreview = bitmap;
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure() {
                Logger.warn("load recommend data error");
            }
        });
    }

    private void openFeedback() {
        EventTracker.logEvent("LWP_MainPage", "Help_Click", null, 0);
        Intent intent = new Intent(ActMainActivity.this, FeedBackActivity.class);
        startActivity(intent);
        overridePendingTransition(org.cocos2dx.lib.R.anim.activity_right_in, org.cocos2dx.lib.R.anim.activity_out_none);
    }

    /**
     * type is only logged: 0 from the more button and 1 from reaching the end of the carousel.
     */
    private void openMoreApps(int type) {
        EventTracker.logEvent("LWP_MainPage", "More_Click", null, type);
        Intent toMoreApps = new Intent(ActMainActivity.this, MoreAppActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("fromLauncher", fromLauncher);
        toMoreApps.putExtras(b);
        startActivity(toMoreApps);
        overridePendingTransition(org.cocos2dx.lib.R.anim.activity_right_in, org.cocos2dx.lib.R.anim.activity_out_none);
    }

    /**
     * The setup runs in a fixed order: the library check comes before super, views must exist
     * before the repository listener can deliver data, and handleIntent sets the start package
     * before the posted refresh loads the list.
     */
    @Override
    protected void onStartCreateView(Bundle savedInstanceState) {
        // After a toast, throwing here stops creation of the activity, since the engine cannot run
        // without the library.
        if (!nativeLoaded) {
            ToastUtils.show(R.string.lib_load_error);
            throw new UnsatisfiedLinkError("load error finish now");
        }
        super.onStartCreateView(savedInstanceState);
        Logger.debug("ActMainActivity onStartCreateView !!!");

        registerLoadReceiver();
        loadInterstitial();
        initUnlock();
        initViews();

        wallpaperManager = WallpaperRepository.getInstance();
        wallpaperManager.setLoadListener(new WallpaperRepository.WallpaperLoadListener() {
            @Override
            public void onLoaded(final List<WallpaperModel> wallpaperList, boolean fromCache) {
                // Both results land on the UI thread; the cache result then triggers a network
                // refresh.
                if (isFinishing() || isDestroyed()) return;
                if (fromCache) {
                    runOnUiThread(() -> {
                        onWallpapersLoaded(wallpaperList, true);
                        if (NetworkUtils.isNetworkAvailable(getContext()) && wallpaperManager != null) {
                            // The network load uses the default type code resource parsed as an
                            // integer, and its result returns through the else branch below.
                            wallpaperManager.loadByType(Integer.valueOf(getString(R.string.default_type_code)), getPackageName());
                        }
                    });
                } else {
                    runOnUiThread(() -> onWallpapersLoaded(wallpaperList, false));
                }
            }

            @Override
            public void onFailed() {

            }
        });
        handleIntent(getIntent());

        // post runs after layout, once the content size is known. initBanner must precede
        // initBannerViews, and both must precede the refresh because onWallpapersLoaded uses the
        // adapter and the recycler.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                contentWidth = contentLayout.getWidth();
                contentHeight = contentLayout.getHeight();
                initBanner();
                initBannerViews();
                refreshWallpaperManager();

            }
        });

        Logger.debug("ActMainActivity initView !!!");
        // Read and then cleared, so only the very first launch sees true.
        firstStart = CachePreferences.getBoolean(this, SP_KEY_WALLPAPER_FIRST_START, true);
        if (firstStart) {
            CachePreferences.putBoolean(this, SP_KEY_WALLPAPER_FIRST_START, false);
        } else {
            // Later launches check PopMark after 3 s: a dismissal 4 days ago is more than
            // 259200000 ms, so it shows, and a never-dismissed mark reads 0 and shows too.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Long time = CachePreferences.getLong(ActMainActivity.this, "POP_MARK_DISMISSTIME", 0L);
                    boolean moreThan3Day = System.currentTimeMillis() - time > getPopMarkInterval();
                    if (moreThan3Day) {
                        showPopMark();
                    }
                }
            }, 3000);
        }

        Logger.debug("ActMainActivity FirebaseRemoteConfig !!!");
        FirebaseRemoteConfig firebaseRemoteConfig = BpApplication.getRemoteConfig();
        if (firebaseRemoteConfig != null) {
            // The listener is bound to this activity; on failure the field defaults stay.
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) {
                    remoteShowSetting = firebaseRemoteConfig.getBoolean(REMOTE_SHOW_SETTING);
                    showForbidToast = firebaseRemoteConfig.getBoolean(REMOTE_SHOW_FORBID);
                    showBilling = firebaseRemoteConfig.getBoolean(REMOTE_SHOW_BILLING);
                    Logger.info("firebase remote config fetch isShowSetting is " + remoteShowSetting);
                    Logger.info("firebase remote config fetch showForbidToast is " + showForbidToast);
                    Logger.info("firebase remote config fetch isShowBilling is " + showBilling);
                } else {
                    Logger.info("firebase remote config fetch Failed");
                }
            });
        } else {
            Logger.info("firebase remote config is null");
        }

        Logger.debug("ActMainActivity loadData !!!");
        loadClassifyList();
    }

    /**
     * VIP users skip reward-ad setup entirely. Otherwise the shared manager is bound to this
     * activity, given the weakly held UnlockListener under id 0, which onClick's requestReward(0)
     * also uses, and asked to preload.
     */
    private void initUnlock() {
        if (ConnectivityUtils.isVip()) {
            return;
        }
        unlockController = RewardedVideoManager.getInstance();
        unlockController.setContext(this);
        unlockCallback = new UnlockListener(this);
        unlockController.registerListener(0, unlockCallback);
        unlockController.preload();
    }

    /**
     * Finds the views and wires their clicks to onClick, then starts the banner ad load and,
     * outside launcher mode, the exit recommendation request. On creation this runs before
     * handleIntent, so fromLauncher still holds its default false here.
     */
    private void initViews() {
        initClassifyPanel();

        rewardAdFrame = (FrameLayout) findViewById(R.id.fl_reward_ad);
        loadingFrame = (FrameLayout) findViewById(R.id.fl_loading);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        floatingButton = (YFloatingButton) findViewById(R.id.yfb);
        floatingButton.setOnClickListener(this);
        ImageView luckyBoxy = (ImageView) findViewById(R.id.lucky_boxy);
        aplayLayout = (RelativeLayout) findViewById(R.id.aplay);
        unlockLayout = (RelativeLayout) findViewById(R.id.btn_unlock);
        unlockLayout.setOnClickListener(this);

        vipUnlockLayout = findViewById(R.id.btn_vip_unlock);
        vipUnlockLayout.setOnClickListener(this);
        aplayLayout.setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        progressDisplay = (RelativeLayout) findViewById(R.id.progress_display);
        progressBar = (ProgressBar) findViewById(R.id.proress);
        progressText = (TextView) findViewById(R.id.proresstext);
        bannerIcon = (ImageView) findViewById(R.id.bannericon);
        luckyBoxy.setOnClickListener(this);
        wallpaperLayout = findViewById(R.id.frame_surfaceview);
        typeImage = (CircleImageView) findViewById(R.id.type_image);
        redDot = (ImageView) findViewById(R.id.iv_red_dot);
        moreButton = (TextView) findViewById(R.id.btn_more);
        loadingLayout = (RelativeLayout) findViewById(R.id.wallpaper_loging);


        if (CachePreferences.getBoolean(BpApplication.getContext(), SP_KEY_HIDE_MORE_BUTTON, false)) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            findViewById(R.id.getmore).setOnClickListener(this);
        }
        bannerContainer = (ViewGroup) findViewById(R.id.rl_linear);
        loadBannerAd();

        // Reused for each type 0 selection's fade-in, with the duration set in onPageSelect.
        fadeInAnimation = new AlphaAnimation(0, 1);

        Glide.with(this).load(R.drawable.icon_type).apply(RequestOptions.circleCropTransform()).into(typeImage);
        resetProgress();

        if (!fromLauncher) {
            requestExitRecommend();
        }
        applySuccessView = findViewById(R.id.rl_success);
        tickView = findViewById(R.id.tick_view_accent);
        applySuccessText = findViewById(R.id.tv_apply_success_long);
        faqButton = findViewById(R.id.faq);
        faqButton.setOnClickListener(this);
    }

    private void loadBannerAd() {
        AdLoader.loadBanner(this, getBannerAdSize(), getString(R.string.banner_ad_id), bannerContainer, new BannerAdListener());
    }

    /**
     * Panel items log the click and open the chosen package's store page, and a right fling on the
     * container closes the panel.
     */
    private void initClassifyPanel() {
        moreContainer = findViewById(R.id.rl_more);
        moreContainer.setListener(new MoreContainer.OnRightFling() {
            @Override
            public void onSlideRight() {
                hideClassifyPanel();
            }
        });
        blackBackground = findViewById(R.id.bg_black_view);
        classifyRecycler = findViewById(R.id.classify_recycle);
        findViewById(R.id.classify_back).setOnClickListener(this);
        findViewById(R.id.classify_set).setOnClickListener(this);
        classifyAdapter = new ClassifyAdapter(this);
        classifyRecycler.setLayoutManager(new LinearLayoutManager(ActMainActivity.this));
        classifyRecycler.addItemDecoration(new VerticListItemDecoration(ActMainActivity.this, 12));
        classifyRecycler.setAdapter(classifyAdapter);
        classifyAdapter.setListener(new ClassifyAdapter.OnClassifySelectListener() {
            @Override
            public void onClassifySelected(String pkgName) {
                EventTracker.logEvent("LWP_MorePage", "Wallpaper_Item_Click", pkgName, 0);
                AppUtils.openPlayStoreWithReferrer(ActMainActivity.this, pkgName, "lwp_magicbox_more");
            }
        });
    }

    /**
     * Saves the pause time and the selected package for the next handleIntent, dismisses any
     * pop-ups and pauses the engine view.
     */
    @Override
    public void onPause() {
        super.onPause();

        CachePreferences.putLong(this, SP_KEY_WALLPAPER_DESTROY_TIME, System.currentTimeMillis());
        WallpaperModel model = getCurrentWallpaper();
        // An empty string is saved when nothing is selected.
        CachePreferences.putString(this, SP_KEY_WALLPAPER_LAST_POSITION, model != null ? model.pkgName : "");
        Logger.debug("ActMainActivity onPause !!!");
        if (popMark != null) {
            popMark.dimiss();
        }
        if (exitDialog != null && exitDialog.isShow()) {
            exitDialog.dimiss();
        }
        wallpaperLayout.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info("ActMainActivity on onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.info("ActMainActivity on Restart");
    }

    /**
     * The banner is hidden on every resume and shown again only if updateLockState finds an
     * unlocked type 0 item; VIP users also lose the floating purchase button.
     */
    @Override
    public void onResume() {
        super.onResume();

        Logger.debug("ActMainActivity onResume !!!");

        if (firstResume) {
            firstResume = false;
        }

        setBannerVisible(false);
        if (ConnectivityUtils.isVip()) {
            floatingButton.setVisibility(View.GONE);
        }
        if (wallpapers != null && wallpapers.size() > currentIndex) {
            updateLockState(wallpapers.get(currentIndex));
        }

        wallpaperLayout.onResume();
    }

    /**
     * Any call to finish, including the FinishEvent handler and back press, releases the native
     * callback listener.
     */
    @Override
    public void finish() {
        super.finish();
        NativeCallbackCenter.release(this);
    }

    /**
     * Detaches the repository listener and each queued downloader's listener before the engine
     * view is destroyed, so late repository results and queued downloads no longer call back here;
     * super runs last.
     */
    @Override
    protected void onDestroy() {
        if (loadReceiver != null) {
            unregisterReceiver(loadReceiver);
        }
        if (wallpaperManager != null) {
            wallpaperManager.setLoadListener(null);
            wallpaperManager = null;
        }
        try {
            if (taskQueue != null) {
                // remove(i) with i fixed at 0 shifts the list on each pass, so the loop ends when
                // it is empty.
                for (int i = 0; i < taskQueue.size(); ) {
                    WallpaperDownloader task = taskQueue.remove(i);
                    task.detachListener();
                }
                taskQueue.clear();
                taskQueue = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        wallpaperLayout.onDestroy();
        super.onDestroy();
    }

    /**
     * Any FinishEvent posted on EventBus closes this activity on the main thread.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(FinishEvent event) {
        finish();
    }

    /**
     * An open classification panel is closed first. Otherwise the engine view is told, and then
     * the activity either finishes or, outside launcher mode with no home activity and complete
     * recommendation data, shows the exit dialog instead.
     */
    @Override
    public void onBackPressed() {
        Logger.debug("onbackpress!!1");
        if (classifyShowing) {
            hideClassifyPanel();
            return;
        }

        wallpaperLayout.onBackPressed();

        // Launcher mode or an existing home activity finishes straight away, without the dialog.
        if (!fromLauncher && BpApplication.getHomeActivity() == null) {
            if (recommendList == null || recommendList.size() == 0 || recommendIcon == null || recommendPreview == null) {
                Logger.debug("recommd == null ");
                finish();
                super.onBackPressed();
            } else {
                // The dialog is not shown again while it is already visible.
                if (!recommendShowing || !exitDialog.isShow()) {
                    showExitRecommend(recommendList.get(0), recommendIcon, recommendPreview);
                }
            }
        } else {
            Logger.debug("recommd == null ");
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // model is the selected item or null; applyWallpaper handles null itself.
        WallpaperModel model = getCurrentWallpaper();
        switch (v.getId()) {
            case R.id.iv_lock:
            case R.id.btn_unlock:
                // Starts the rewarded ad flow, whose results come back through UnlockListener.
                unlockController.requestReward(0);
                break;
            case R.id.aplay:
                applyWallpaper(model);
                break;
            case R.id.faq:
                openFeedback();
                break;
            case R.id.share:
                if (model != null) {
                    EventTracker.logEvent("LWP_MainPage", "Share_Click", model.pkgName, 0);
                    // Shares this app's store URL, with a referrer parameter appended only when
                    // one is built.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_content));
                    String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    String referrer = AppUtils.buildReferrer(this, "lwp_magicbox_share");
                    if (!TextUtils.isEmpty(referrer)) {
                        url = url + "&referrer=" + referrer;
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    startActivity(Intent.createChooser(intent, getString(org.cocos2dx.lib.R.string.app_name)));
                    EventTracker.logEvent("LWP_MainPage", "Recomm_Click_lwp_magicbox_share", getPackageName(), 0);
                }
                break;

            case R.id.getmore:
                openMoreApps(0);
                break;

            case R.id.yfb:
                EventTracker.logEvent("Billing", "act_floating", "", 0);
                startActivity(new Intent(this, BillingActivity.class));
                break;
            case R.id.iv_billing:
                EventTracker.logEvent("Billing", "act_toolbar", "", 0);
                startActivity(new Intent(this, BillingActivity.class));
                break;
            case R.id.classify_back:
                hideClassifyPanel();
                break;
            case R.id.lucky_boxy:
                showClassifyPanel();
                break;


            case R.id.btn_vip_unlock:
                startActivity(new Intent(this, BillingActivity.class));
                break;
        }

    }

    @Override
    public <T> com.uber.autodispose.AutoDisposeConverter<T> bindAutoDispose() {
        // Ties Rx subscriptions made through BaseView to this activity's lifecycle.
        return RxLifecycleUtil.bindLifecycle(this);
    }

    public void onApplyFinished() {
    }

    @Override
    public void onDataLoaded(Object data) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    protected Cocos2dxGLSurfaceView getCocos2dxGlSurfaceView() {
        return wallpaperLayout.getCocos2dxGLSurfaceView();
    }

    @Override
    public void onApiError(ApiException e) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onRequestComplete() {

    }


    /**
     * Called from the broadcast receiver with a possibly null path, which is ignored.
     */
    public void onReplaceEnd(final String path) {
        // Stored even when it does not match, so onWallpaperSelected can later tell whether a
        // reselected item is already showing.
        currentShowPath = path;
        Logger.info("onReplaceEnd: currentshowpath = " + currentShowPath);
        Logger.info("onReplaceEnd: currentPath = " + currentPath);
        // Acts only while a live item is selected and the path is the one just requested; a late
        // broadcast for an item the user scrolled away from is only recorded.
        if (dynamicShown && path != null && path.equals(currentPath)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uiHandler != null) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After 100 ms the loading overlay is hidden, the lock views are
                                // refreshed and playback starts.
                                pathReplaced = true;
                                loadingFrame.setVisibility(View.GONE);
                                updateLockState(getCurrentWallpaper());
                                setWallpaperPlaying(true);
                                // start the next queued download, skipping the one already shown
                                if (taskQueue != null && taskQueue.size() > 0) {
                                    WallpaperDownloader task = taskQueue.remove(0);
                                    // A queued task whose save directory plus lwp/ equals the
                                    // shown path is dropped and the next one is taken: with queue
                                    // [A, B] and A's path shown, B starts.
                                    if (currentShowPath.equals(task.saveDir + File.separator + "lwp" + File.separator)) {
                                        task = null;
                                    }

                                    if (task == null && taskQueue.size() > 0) {
                                        task = taskQueue.remove(0);
                                    }

                                    if (task != null) {
                                        task.start();
                                    }
                                }
                            }
                        }, 100);

                    }
                }
            });
        }
    }

    /**
     * Holds the activity weakly, so the ad object keeping this listener does not keep the activity
     * reachable. Closing the ad loads the next interstitial and then runs the success flow, unless
     * AdFrequencyLimiter reports a limit.
     */
    private static class InterstitialAdListener extends AdListener {
        private final WeakReference<Activity> activityRef;

        public InterstitialAdListener(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            Logger.debug("ads --> onAdClicked");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Logger.debug("ads --> onAdClosed");
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity instanceof ActMainActivity) {
                if (AdFrequencyLimiter.isLimited()) {
                    Logger.warn("ads --> activity is not forground return");
                    return;
                }
                ActMainActivity mainActivity = (ActMainActivity) activity;
                mainActivity.loadInterstitial();
                mainActivity.showApplySuccess();
                return;
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Logger.debug("ads --> onAdFailedToLoad\uff1a" + errorCode);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Logger.debug("ads --> onAdLoaded");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Logger.debug("ads --> onAdOpened");
        }
    }

    /**
     * Banner callbacks with no behaviour.
     */
    private static class BannerAdListener implements AdLoader.BannerAdListener {
        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdClosed() {

        }
    }

    /**
     * Reward-ad callbacks for the unlock flow that hold the activity weakly; the loading callbacks
     * do nothing once the activity is finishing or destroyed.
     */
    private static class UnlockListener implements UnlockCallback {
        private final WeakReference<ActMainActivity> activityRef;

        public UnlockListener(ActMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onShowLoading() {
            if (activityRef != null && activityRef.get() != null) {
                if (activityRef.get().isFinishing() || activityRef.get().isDestroyed()) {
                    return;
                }
                activityRef.get().showLoadingDialog(activityRef.get());
            }
        }

        @Override
        public void onHideLoading() {
            if (activityRef != null && activityRef.get() != null) {
                if (activityRef.get().isFinishing() || activityRef.get().isDestroyed()) {
                    return;
                }
                activityRef.get().dismissLoadingDialog();
            }
        }

        /**
         * Switches the current item's views to the apply state, then marks the item first-unlocked
         * and saves it through the repository; with no item or no repository, as after onDestroy,
         * only the views change.
         */
        @Override
        public void onUnlockSuccess() {
            Logger.debug("unlockserver unlock success");
            if (activityRef != null && activityRef.get() != null) {

                activityRef.get().rewardAdFrame.setVisibility(View.GONE);
                activityRef.get().aplayLayout.setVisibility(View.VISIBLE);
                activityRef.get().unlockLayout.setVisibility(View.GONE);
                WallpaperModel model = activityRef.get().getCurrentWallpaper();
                if (model == null || activityRef.get().wallpaperManager == null) {
                    return;
                }
                model.isFirstUnLock = true;
                activityRef.get().wallpaperManager.saveUnlocked(model);
                EventTracker.logEvent("LWP_MainPage", "Unlock_Click", model.pkgName, 1);
            }
        }

        /**
         * Logs the click with the given value, using an empty package when nothing is selected.
         */
        @Override
        public void onUnlockClick(int i) {
            if (activityRef != null && activityRef.get() != null) {
                WallpaperModel model = activityRef.get().getCurrentWallpaper();
                EventTracker.logEvent("LWP_MainPage", "Unlock_Click", model != null ? model.pkgName : "", i);
            }
        }

        @Override
        public void onRewardClosed() {
        }

        @Override
        public void onRewardFailed() {

        }

        @Override
        public void onRewardOpened() {

        }

        @Override
        public void onRewardEarned(boolean isTempReward) {

        }
    }
}
