/*
 * Shows a two-column grid of server-provided resources for one tab and, on tab 1, a horizontal
 * strip of wallpaper categories above it. The tab id given to newInstance becomes resType, which
 * is sent as a request parameter and picks the event name logged when an item is tapped; each tap
 * then opens the item's package in the store. refreshData is the only path to loadResList and runs
 * from onCreate, pull-to-refresh, the error-text retry and onVisible; its callback replaces
 * resList, notifies the adapter and stops the spinner. The first call runs in onCreate before any
 * view exists, so the callbacks check every view field for null.
 */
package com.bp.launcher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bp.BpApplication;
import com.bp.api.request.WallpaperListRequest;
import com.bp.api.request.WallpaperTypeRequest;
import com.bp.launcher.activity.WallPaperCategoryActivity;
import com.bp.launcher.adapter.LwpLayoutManager;
import com.bp.launcher.adapter.RVAdapter;
import com.bp.launcher.adapter.WallpaperTabAdapter;
import com.bp.launcher.model.ResponseModel;
import com.bp.launcher.widget.DividerWallpaperCategoryDecoration;
import com.bp.model.ResMode;
import com.bp.model.WallpaperType;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.net.http.image.ImageLoadManager;
import com.bp.net.http.task.DownloadTask;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.Logger;
import com.bp.util.NetworkUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends RefreshBaseFragment implements OnLoadMoreListener, View.OnClickListener {
    /**
     * Backing list handed to the adapter in onCreate; it is changed in place (cleared and
     * refilled), never replaced, so the adapter keeps seeing the same list.
     */
    private ArrayList<ResMode> resList = new ArrayList<>();
    private RVAdapter adapter;
    private FragmentActivity activity;
    private RecyclerView recyclerView;
    /**
     * Set only by the load callbacks when the list ends up empty; the error-text click handler
     * retries only while it is true and clears it before retrying.
     */
    private boolean showErrorRetry = false;
    /**
     * The list request from the latest refreshData, cancelled in onPause; the category request
     * from loadWallpaperTypes is not stored here.
     */
    private DownloadTask currentTask;
    private TextView errorView;
    private AppBarLayout appBar;
    /**
     * Tab id from the arguments; -1 until onCreate reads it. Values 1, 2 and 3 choose the click
     * event name, and 1 alone loads the category strip.
     */
    private int resType = -1;
    /**
     * Static, so categories fetched once are shared by every HomeFragment and survive a recreated
     * fragment; onCreateView uses a non-empty list to show the strip at once.
     */
    private static ArrayList<WallpaperType> wallpaperTypes = new ArrayList<>();
    private WallpaperTabAdapter tabAdapter;
    /**
     * Sent as the wallpaperType parameter of every list request; nothing in this class changes it
     * from 0.
     */
    private int wallpaperType = 0;
    private boolean hasLoadError;

    /**
     * The tab id travels in the arguments under "tab_id" so it is restored with the fragment;
     * onCreate reads it back into resType.
     */
    public static HomeFragment newInstance(int resType) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("tab_id", resType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = this.getActivity();
    }

    /**
     * Fetches the category list and, when the response has code 200 and a non-empty result,
     * replaces wallpaperTypes, reveals the strip and refreshes its adapter. A failure or empty
     * result leaves the earlier categories and the strip's visibility as they were.
     */
    private DownloadTask loadWallpaperTypes() {
        WallpaperTypeRequest wallpaperTypeRequest = new WallpaperTypeRequest();
        return wallpaperTypeRequest.request(new ResponseCallback() {
            @Override
            @SuppressLint("LongLogTag")
            public void onSuccess(String response) {
                Log.i("HomeFragment", response);
                ResponseModel model = new ResponseModel();
                JSONObject jObject;
                try {
                    jObject = new JSONObject(response);
                    // The response is an envelope of code, message and result, with result holding
                    // the JSON array as a string that Gson parses next.
                    model.code = jObject.getInt("code");
                    model.msg = jObject.getString("message");
                    model.result = jObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model.code == 200) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<WallpaperType>>() {
                    }.getType();
                    List<WallpaperType> list = gson.fromJson(model.result, listType);
                    if (list != null && list.size() > 0) {
                        Logger.info("HomeFragment: type size = " + list.size());
                        // Cleared and refilled rather than reassigned because tabAdapter holds
                        // this same list instance.
                        wallpaperTypes.clear();
                        wallpaperTypes.addAll(list);
                        if (appBar != null) {
                            appBar.setVisibility(View.VISIBLE);
                        }
                        if (tabAdapter != null) {
                            tabAdapter.notifyDataSetChanged();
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
     * Hides the error text only if it is showing; safe to call before onViewCreated, when
     * errorView is still null.
     */
    private void hideErrorView() {
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Offline, no request is made: the offline message shows and the spinner stops.
     */
    private void refreshData() {
        // Any earlier error text is hidden first, so a successful online load starts from a clean
        // screen.
        hideErrorView();
        // The offline branch sets no retry flag, so tapping the offline message does nothing;
        // pull-to-refresh is also disabled by showErrorMessage until a later online call
        // re-enables it.
        if (!NetworkUtils.isNetworkAvailable(BpApplication.getContext())) {
            if (errorView != null) {
                swipeLayout.setRefreshing(false);
                showErrorMessage(R.string.network_unavailable);
            }
            return;
        }
        // Re-enables pull-to-refresh, which showErrorMessage turns off.
        if (swipeLayout != null) {
            swipeLayout.setRefreshEnabled(true);
        }
        // BpApplication.startCount is sent as the request's deviceId parameter.
        currentTask = loadResList(BpApplication.startCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments resType stays -1, so no category strip is loaded and item taps log no
        // event.
        if (getArguments() != null) {
            resType = getArguments().getInt("tab_id");
            // The task returned here is not kept, so onPause does not cancel the category request.
            if(resType==1){
                loadWallpaperTypes();
            }
        }
        adapter = new RVAdapter(getContext(), resList);
        // Items are opened in the store for every tab; only the logged event depends on resType,
        // and any value other than 1, 2 or 3 logs nothing.
        adapter.setListener(new RVAdapter.ResListener() {
            @Override
            public void onItemLongClick(View view, ResMode res) {
            }

            @Override
            public void onItemClick(View view, ResMode res) {
                switch (resType) {
                    case 1:
                        EventTracker.logEvent("L_Wallpaper_Store", "Single_Click", res.pkgName, 0L);
                        break;
                    case 2:
                        EventTracker.logEvent("L_Wallpaper_Store", "CM_Theme_Click", res.pkgName, 0L);
                        break;
                    case 3:
                        EventTracker.logEvent("L_Wallpaper_Store", "CM_Keyboard_Click", res.pkgName, 0L);
                        break;
                    default:
                        break;
                }
                AppUtils.openPlayStore(getContext(), res.pkgName);
            }

        });
        refreshData();
    }

    /**
     * Kept as a field and set with setOnScrollListener in onViewCreated, replacing any listener
     * set before.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Image loading is paused while scrolling and resumed once idle.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Once the list cannot scroll further down, any load-more indicator is stopped,
                // since onLoadMore loads nothing.
                if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeLayout.setLoadingMore(false);
                }
                ImageLoadManager.getInstance().resume();
            } else {
                ImageLoadManager.getInstance().pause();
            }
        }
    };

    @Override
    public void onRefresh() {
        super.onRefresh();
        try {
            // The list is emptied before reloading so that an empty or failed response finds
            // resList empty and shows the retry message instead of stale items.
            resList.clear();
            adapter.notifyDataSetChanged();
            refreshData();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onLoadMore() {
        // No paging: the load-more indicator is dismissed as soon as it starts.
        swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both indicators and cancels the list request so no spinner stays running while the
        // fragment is paused; swipeLayout is set in onViewCreated and must exist here.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the category strip is set up here; the grid, swipe layout and error text are bound
        // in onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_res_category, container, false);
        appBar = (AppBarLayout) rootView.findViewById(R.id.ll_category);
        // The strip starts visible only for tab 1 when categories are already loaded; otherwise
        // the loadWallpaperTypes callback reveals it when they arrive.
        if(resType==1&&wallpaperTypes!=null&&wallpaperTypes.size()>0){
            appBar.setVisibility(View.VISIBLE);
        }else{
            appBar.setVisibility(View.GONE);
        }
        RecyclerView rvTabs = (RecyclerView) rootView.findViewById(R.id.rv_wallpaper_tabs);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabAdapter = new WallpaperTabAdapter(getActivity(), wallpaperTypes);
        tabAdapter.setListener(new WallpaperTabAdapter.WallpaperTypeListener() {
            @Override
            public void onItemClick(View view, WallpaperType type) {
                EventTracker.logEvent("L_Wallpaper_Store", "List_Click", type.name, 0L);
                // The tapped category is passed to the category screen as the "param_name" extra.
                startActivityWithAnim(WallPaperCategoryActivity.class, type);
            }

            @Override
            public void onItemLongClick(View view, WallpaperType type) {

            }
        });
        rvTabs.setLayoutManager(linearLayoutManager);
        rvTabs.setAdapter(tabAdapter);
        return rootView;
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
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        errorView = (TextView) view.findViewById(R.id.tv_home_error);
        // Error text is restored from state when the view is recreated: offline first, then the
        // server error if an earlier load set loadFailed, which overwrites the offline text.
        if (!NetworkUtils.isNetworkAvailable(BpApplication.getContext())) {
            showErrorMessage(R.string.network_unavailable);
        }
        if (loadFailed) {
            showErrorMessage(R.string.error_server);
        }
        // Retry is offered only after a load callback has set showErrorRetry; the flag is cleared
        // before refreshData so a double tap starts one request.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showErrorRetry) {
                    errorView.setVisibility(View.GONE);
                    showErrorRetry = false;
                    refreshData();
                }
            }
        });
        // Two spans per row; normal items take one span, so two sit side by side. Example: items
        // A, B, ad, C lay out as A|B, then the ad alone, then C.
        GridLayoutManager manager = new LwpLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Ad items take up the whole row.
                ResMode item = (ResMode) adapter.getItem(position);
                if ((item != null) && (item.isad)) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Spacing and padding values passed to the item decoration.
        int spacing = 16;
        int padding = 7;
        DividerWallpaperCategoryDecoration itemDecoration = new DividerWallpaperCategoryDecoration(spacing, padding);
        recyclerView.addItemDecoration(itemDecoration);
        // The fragment itself handles pull-to-refresh through onRefresh.
        swipeLayout.setOnRefreshListener(this);
        recyclerView.setOnScrollListener(onScrollListener);
    }

    /**
     * Requires onViewCreated to have run, since swipeLayout and errorView are used without null
     * checks; pull-to-refresh stays off until refreshData re-enables it.
     */
    private void showErrorMessage(int message) {
        swipeLayout.setRefreshEnabled(false);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(message);
    }

    /**
     * Sends one list request for the current resType and wallpaperType and returns its task so
     * onPause can cancel it. The loading indicator is shown before the request and hidden by both
     * callbacks.
     */
    private DownloadTask loadResList(int sourceFrom) {

        Log.i("HomeFragment", "getResList");
        Log.i("HomeFragment", "resType:" + resType);
        HashMap<String, String> args = new HashMap<>();
        // All parameters are sent as strings, so numbers are concatenated with an empty string.
        args.put("deviceId", "" + sourceFrom);
        args.put("resourceType", "" + resType);
        args.put("wallpaperType", "" + wallpaperType);

        WallpaperListRequest request = new WallpaperListRequest();

        request.setParams(args);

        if (loadingListener != null) {
            loadingListener.showLoading();
        }
        return request.request(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("HomeFragment", response);
                ResponseModel model = new ResponseModel();
                JSONObject jObject;
                try {
                    jObject = new JSONObject(response);
                    model.code = jObject.getInt("code");
                    model.msg = jObject.getString("message");
                    model.result = jObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty result is handled as a server error only when nothing is on screen; if
                // items are already shown they are kept and loadFailed is left unchanged.
                if (model.code == 200) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<ResMode>>() {
                    }.getType();
                    List<ResMode> list = gson.fromJson(model.result, listType);
                    if (list == null || list.size() == 0) {
                        if (resList.size() == 0) {
                            loadFailed = true;
                            showErrorRetry = true;
                            if (errorView != null) {
                                errorView.setVisibility(View.VISIBLE);
                                errorView.setText(R.string.error_server);
                            }
                        }
                    } else {
                        // A non-empty result replaces the whole list rather than appending, and
                        // clears loadFailed so a recreated view shows no server error.
                        resList.clear();
                        resList.addAll(list);
                        hasLoadError = false;
                        loadFailed = false;
                        Log.i("HomeFragment", resList.size() + "");
                    }

                    // The load ends here: the progress bar and the spinner stop. Any other code
                    // ends it as a failure does.
                    if (loadingListener != null) {
                        loadingListener.hideLoading();
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (swipeLayout != null && swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    }

                } else {
                    onFailure();
                }
            }


            @Override
            public void onFailure() {
                if (loadingListener != null) {
                    loadingListener.hideLoading();
                }
                if (swipeLayout != null && swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }

                if (resList.size() == 0) {
                    showErrorRetry = true;
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(R.string.error_server);
                    }
                }
            }
        });
    }

    /**
     * Builds the intent with the activity captured in onAttach, but launches it and its slide-in
     * transition only when the inherited context is an Activity; otherwise nothing starts.
     */
    public void startActivityWithAnim(Class cls, Parcelable parcelable) {
        Intent intent = new Intent(activity, cls);
        if (parcelable != null) {
            intent.putExtra("param_name", parcelable);
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);

            ((Activity) context).overridePendingTransition(org.cocos2dx.lib.R.anim.activity_right_in, org.cocos2dx.lib.R.anim.activity_out_none);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
    @Override
    public void onVisible() {
        super.onVisible();
        // Each time the fragment becomes visible the list is reloaded, on top of the load started
        // in onCreate.
        refreshData();
    }
}
