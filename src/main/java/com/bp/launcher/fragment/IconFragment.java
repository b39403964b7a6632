/*
 * Lists icon packs vertically with an optional native ad row, reading the cached pack list on a
 * background thread and showing it on the UI thread. onCreate builds the adapter and a ResManager
 * wired to loadListener and starts an update check; when the manager reports a change, the update
 * is applied on Wi-Fi or, on mobile data, after a dialog or a stored permission. Packs from both
 * the cache read and loadListener.onLoaded go through showIcons, which moves the pack matching
 * firstIconId to the top, inserts the ad if one has arrived and refreshes the list. loadIcons runs
 * on view creation, pull-to-refresh, the retry tap and onVisible, and each run also requests a new
 * ad.
 */
package com.bp.launcher.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bp.BpApplication;
import com.bp.ads.AdLoader;
import com.bp.launcher.activity.ThemeListActivity;
import com.bp.launcher.adapter.IconListAdapter;
import com.bp.launcher.widget.DividerLinerDecoration;
import com.bp.model.IconModel;
import com.bp.net.http.image.ImageLoadManager;
import com.bp.net.http.task.DownloadTask;
import com.bp.res.IconComposer;
import com.bp.res.ResManager;
import com.bp.util.AppUtils;
import com.bp.util.CachePreferences;
import com.bp.util.EventTracker;
import com.bp.util.Executors;
import com.bp.util.Logger;
import com.bp.util.NetworkUtils;
import com.bp.widget.DialogHelper;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class IconFragment extends ThemeBaseFragment implements OnLoadMoreListener {
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, and may hold one
     * ad entry besides the packs.
     */
    private ArrayList<IconModel> iconList = new ArrayList<>();
    private RecyclerView recyclerView;
    private IconListAdapter adapter;
    private FragmentActivity activity;
    private TextView errorView;
    private boolean showErrorRetry = false;
    private DownloadTask currentTask;
    private ResManager<IconModel> iconLoader;
    /**
     * The latest loaded ad; addAdView hands it to the adapter when inserting the ad row.
     */
    private UnifiedNativeAd nativeAd;
    private boolean isGuide;
    /**
     * Pack id to move to the top of the list; 0 when no arguments were given.
     */
    private int firstIconId;
    /**
     * Set once packs have been shown or loading has failed; from then on a newly loaded ad is
     * inserted at once instead of waiting for showIcons.
     */
    private boolean hasLoaded;

    public static IconFragment newInstance(boolean isGuide, int iconId) {
        IconFragment fragment = new IconFragment();
        Bundle args = new Bundle();
        args.putBoolean("isGuide", isGuide);
        args.putInt("firstIconId", iconId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = this.getActivity();
    }


    /**
     * Binds the swipe layout and list, sets the fragment as refresh listener and pauses image
     * loading while scrolling. The adapter must already exist, which holds because onCreate runs
     * before onViewCreated.
     */
    private void setupRecyclerView(View view,
                                   RecyclerView.LayoutManager layoutManager, RecyclerView.ItemDecoration itemDecoration) {
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        // Posted so it runs after layout, when the list's width is known; the adapter sizes its
        // items from that width.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setItemSize(recyclerView.getWidth());
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecoration);

        swipeLayout.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // At the bottom of the list any load-more indicator is stopped, since
                    // onLoadMore loads nothing.
                    if (!recyclerView.canScrollVertically(1)) {
                        swipeLayout.setLoadingMore(false);
                    }
                    ImageLoadManager.getInstance().resume();
                } else {
                    ImageLoadManager.getInstance().pause();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isGuide = args.getBoolean("isGuide");
            firstIconId = args.getInt("firstIconId");
        }
        Logger.info("FCM : firstIconId = " + firstIconId);
        // The guide flag is fixed into the adapter here and does not change afterwards.
        adapter = new IconListAdapter(getContext(), iconList, isGuide);
        adapter.setListener(new IconListAdapter.OnIconClickListener() {
            @Override
            public void onItemClick(View view, IconModel icon) {
                // The host must be a ThemeListActivity, since the click is forwarded by casting
                // getActivity() to it.
                EventTracker.logEvent("L_Theme_Center", "Icon_Click", icon.getSeriesName(), 0L);
                ((ThemeListActivity) getActivity()).onIconSelected(icon);
            }

            @Override
            public void onItemLongClick(View view, IconModel icon) {

            }

        });

        iconLoader = new ResManager<>();
        // loadListener is a field initializer, so it already exists here even though it is
        // declared below onCreate.
        iconLoader.setStrategy(0, loadListener);
        iconLoader.checkUpdateAsync();
    }

    /**
     * Callbacks from the ResManager; each one switches to the UI thread through the inherited
     * context and does nothing if that context is not an Activity.
     */
    private IconComposer<IconModel> loadListener = new IconComposer<IconModel>() {

        @Override
        public void onError() {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFailed();
                    }
                });
            }
        }

        @Override
        public void onLoaded(final List<IconModel> iconModels) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showIcons(iconModels);
                    }
                });
            }
        }

        @Override
        public void onChanged() {

            // Decides whether to download an update. On Wi-Fi it is applied at once. On mobile
            // data, with no stored check time (default 0) the elapsed time exceeds three hours, so
            // the dialog shows and only Confirm applies it; within three hours it is applied only
            // if the "can_load_mobie" preference is true. With neither connection nothing happens.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtils.isWifiConnected(context)) {
                            iconLoader.applyUpdate();
                        } else if (NetworkUtils.isMobileConnected(context)) {
                            long lastTime = CachePreferences.getLong(getContext(), "net_last_check_time", 0L);
                            boolean showSetting = (System.currentTimeMillis() - lastTime) > AppUtils.getThreeHoursInMillis();
                            boolean canLoadMobileData = CachePreferences.getBoolean(getContext(), "can_load_mobie", false);
                            if (showSetting) {
                                showMobileDataDialog(new DialogHelper.OnAlertDialogClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        iconLoader.applyUpdate();
                                    }

                                    @Override
                                    public void onForbidClick() {

                                    }
                                });
                            } else if (canLoadMobileData) {
                                iconLoader.applyUpdate();
                            }
                        }
                    }
                });

            }

        }
    };

    /**
     * The pack matching firstIconId goes to index 0; the rest keep their order.
     */
    private void showIcons(List<IconModel> iconList) {
        // A null or empty result never clears packs already shown; it shows the retry message only
        // when the list is empty.
        if (iconList != null && iconList.size() != 0) {
            this.iconList.clear();
            for (IconModel model : iconList) {
                // Example: packs with ids 5, 7, 9 and firstIconId 9 give the order 9, 5, 7. If
                // several packs match, each later match goes in front of the earlier one.
                if (model.iconId == firstIconId) {
                    this.iconList.add(0, model);
                } else {
                    this.iconList.add(model);
                }
            }
            hasLoaded = true;
            loadFailed = false;
            if (swipeLayout != null) {
                swipeLayout.setRefreshEnabled(true);
            }
            // The ad row is inserted after the list is rebuilt, because clearing the list removes
            // any earlier ad entry.
            if (nativeAd != null) {
                addAdView();
            }
            Log.i("IconFragment", this.iconList.size() + "");
        } else if (this.iconList.size() == 0) {
            loadFailed = true;
            showErrorRetry = true;
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(R.string.error_server);
            }
        }

        // Both the success and the empty paths notify the data listener, refresh the adapter and
        // stop the refresh spinner.
        if (dataListener != null) {
            dataListener.onDataUpdated();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Sets hasLoaded, as a successful showIcons does, so an ad arriving later is inserted at once.
     */
    private void onLoadFailed() {
        hasLoaded = true;
        if (dataListener != null) {
            dataListener.onDataUpdated();
        }
        // The error text appears only when no packs are on screen; existing packs stay visible.
        if (iconList.size() == 0) {
            showErrorRetry = true;
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(R.string.error_server);
            }
        }
    }

    /**
     * Unlike the load paths, this leaves showErrorRetry unchanged, so tapping an offline or
     * restored server error does not retry unless a load callback set the flag; pull-to-refresh
     * stays off afterwards.
     */
    private void showErrorMessage(int message) {
        if (swipeLayout != null) {
            swipeLayout.setRefreshEnabled(false);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(message);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        int spacing = 11;
        int padding = 1;

        RecyclerView.ItemDecoration itemDecoration = new DividerLinerDecoration(spacing, padding);
        setupRecyclerView(view, layoutManager, itemDecoration);
        errorView = (TextView) view.findViewById(R.id.tv_home_error);
        if (!NetworkUtils.isNetworkAvailable(BpApplication.getContext())) {
            showErrorMessage(R.string.network_unavailable);
        }
        // loadFailed survives view recreation, so a server error recorded earlier is shown again;
        // it overrides the offline text when both apply.
        if (loadFailed) {
            showErrorMessage(R.string.error_server);
        }
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before loadIcons so repeated taps start one reload.
                if (showErrorRetry) {
                    errorView.setVisibility(View.GONE);
                    showErrorRetry = false;
                    loadIcons();
                }
            }
        });
        // Loads on every view creation; onCreate only starts the update check.
        loadIcons();
    }

    @Override
    public void onPause() {
        super.onPause();
        // swipeLayout is set in onViewCreated and used here without a null check; currentTask is
        // never assigned in this class, so nothing is cancelled.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }
        if (currentTask != null) {
            currentTask.cancel(true);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (iconLoader != null) {
            // The loader is reset before reloading whenever the fragment becomes visible.
            iconLoader.reset();
        }
        loadIcons();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The list is emptied first so an empty or failed load finds it empty and shows the retry
        // message.
        iconList.clear();
        adapter.notifyDataSetChanged();
        if (iconLoader != null) {
            iconLoader.reset();
        }
        loadIcons();
    }

    @Override
    public void onLoadMore() {
        swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows every time the fragment resumes.
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides any error, requests an ad, then reads the cached pack list off the UI thread. A null
     * list shows nothing and leaves the screen unchanged; exceptions from the read are printed and
     * dropped.
     */
    private void loadIcons() {
        hideErrorView();
        loadAd();
        Executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    if (iconLoader != null) {
                        final List<IconModel> models = iconLoader.readLocalList();

                        if (models != null) {

                            // Results reach showIcons only when the inherited context is an
                            // Activity, because runOnUiThread is needed to touch views.
                            if (context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showIcons(models);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void hideErrorView() {
        if (errorView != null) {
            if (errorView.getVisibility() == View.VISIBLE) {
                errorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A loaded ad replaces nativeAd; if packs are already shown it is inserted now, otherwise
     * showIcons inserts it later. A null ad or a failure leaves the list as it is.
     */
    public void loadAd() {
        AdLoader.loadNativeAd(getContext(), AppUtils.getNativeAdUnitId(R.string.google_native_icon_id), new AdLoader.AdLoadListener() {
            @Override
            public void onNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (unifiedNativeAd == null) {
                    return;
                }
                IconFragment.this.nativeAd = unifiedNativeAd;
                if (hasLoaded) {
                    addAdView();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailedToLoad(int errorCode) {

            }
        });
    }

    /**
     * Inserts at most one ad row into the list.
     */
    private void addAdView() {
        // Returns early when an ad row exists, so the adapter keeps its earlier ad and a newer
        // nativeAd is not passed to it.
        for (IconModel model : iconList) {
            if (model.isAd) {
                return;
            }
        }
        IconModel ad = new IconModel();
        ad.isAd = true;
        adapter.setNativeAd(nativeAd);
        // The ad goes at index 2, after the first two packs. Example: five packs put it third;
        // with two packs it is appended, which is also index 2; with one pack it lands at index 1.
        if (iconList.size() >= 3) {
            iconList.add(2, ad);
        } else {
            iconList.add(ad);
        }
    }

    /**
     * Delegates to AppUtils with the inherited context; the listener's confirm and forbid
     * callbacks decide whether the update is applied.
     */
    private void showMobileDataDialog(DialogHelper.OnAlertDialogClickListener listener) {
        AppUtils.showMobileDataDialog(context, listener);
    }

}
