/*
 * Shows a two-column grid of wallpaper resources for one category code, loaded by a list request
 * and reloaded by pull-to-refresh or by tapping the error message. newInstance stores the code in
 * the arguments, and onCreate reads it, builds the adapter over resModes and starts the first
 * load. That load can finish before any view exists, so the callbacks null-check errorView,
 * adapter and swipeLayout, and onViewCreated shows any error already recorded. onPause stops both
 * indicators and cancels the request still in flight.
 */
package com.bp.launcher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bp.BpApplication;
import com.bp.net.http.task.DownloadTask;
import com.bp.net.http.image.ImageLoadManager;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.download.ApiRequest;
import com.bp.api.request.WallpaperListRequest;
import com.bp.launcher.adapter.LwpLayoutManager;
import com.bp.launcher.adapter.RVAdapter;
import com.bp.launcher.model.ResponseModel;
import com.bp.launcher.widget.DividerWallpaperCategoryDecoration;
import com.bp.model.ResMode;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperCategoryFragment extends RefreshBaseFragment
        implements com.aspsine.swipetoloadlayout.OnLoadMoreListener, View.OnClickListener {

    private TextView errorView;
    private DownloadTask currentRequest;
    private FragmentActivity activity;
    private RecyclerView recyclerView;
    private RVAdapter adapter;

    /**
     * Read from the arguments in onCreate; it stays 0 when the fragment was built without
     * arguments.
     */
    private int wallpaperCode;//壁纸code

    /**
     * Passed to the adapter in onCreate; each change here is followed by notifyDataSetChanged so
     * the grid redraws.
     */
    private ArrayList<ResMode> resModes = new ArrayList<>();
    /**
     * Set when a load ends with nothing to show; the error view's click handler reloads only while
     * this is true and clears it first, so repeated taps start one request.
     */
    private boolean showRetry = false;
    private boolean pendingLoad;


    /**
     * Returns the running task so onPause can cancel it. The page value is sent under the
     * "deviceId" key, e.g. page 3 with code 5 gives deviceId "3", resourceType "1", wallpaperType
     * "5".
     */
    private DownloadTask requestWallpapers(int page) {
        HashMap<String, String> arg = new HashMap<String, String>();
        arg.put("deviceId", "" + page);
        arg.put("resourceType", "1");
        arg.put("wallpaperType", wallpaperCode+"");
        ApiRequest apiRequest = new WallpaperListRequest();
        apiRequest.setParams(arg);
        if (loadingListener != null) {
            loadingListener.showLoading();
        }
        return apiRequest.request(new ResponseCallback() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(String response) {
                ResponseModel responseModel = new ResponseModel();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If parsing throws, code stays at its default, and the load ends as failed.
                    responseModel.code = jsonObject.getInt("code");
                    responseModel.msg = jsonObject.getString("message");
                    responseModel.result = jsonObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any code other than 200 ends the load as a transport failure does.
                if (responseModel.code == 200) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<ResMode>>() {
                    }.getType();
                    List<ResMode> apps = gson.fromJson(responseModel.result, listType);
                    // A non-empty list replaces the contents rather than appending. An empty or
                    // null list raises the server error only when nothing is on screen, so items
                    // already shown stay visible.
                    if (apps != null && apps.size() != 0) {
                        resModes.clear();
                        resModes.addAll(apps);
                        pendingLoad = false;
                        serverError = false;
                        Log.i("WallpaperCategoryFragment", resModes.size()+"");
                    } else if (resModes.size() == 0) {
                        serverError = true;
                        showRetry = true;
                        if (errorView != null) {
                            errorView.setVisibility(View.VISIBLE);
                            errorView.setText(R.string.error_server);
                        }
                    }
                    // Runs for both the non-empty and the empty success paths, so the loading
                    // state always ends once code is 200.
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
                    // Reuses the failure path so a bad code hides loading, stops the spinner and
                    // offers retry the same way.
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
                // With items already shown a failure stays silent and leaves them in place.
                if (resModes.size() == 0) {
                    showRetry = true;
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(R.string.error_server);
                    }
                }
            }
        });
    }

    private void hideError() {
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Without a network no request is made: the offline message shows and the spinner stops.
     */
    private void reload() {
        hideError();
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (swipeLayout != null) {
                swipeLayout.setRefreshEnabled(true);
            }
            // Each reload asks for the same BpApplication.startCount page, so a refresh fetches
            // the same page again.
            currentRequest = requestWallpapers(BpApplication.startCount);
        } else if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            showError(R.string.network_unavailable);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Storing the code in the arguments rather than a field lets it be read again when the
     * framework recreates the fragment.
     */
    public static WallpaperCategoryFragment newInstance(int wallpaperCode){
        WallpaperCategoryFragment fragment = new WallpaperCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("wallpaper_code",wallpaperCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            wallpaperCode = getArguments().getInt("wallpaper_code");
        }

        // The adapter is built here, before the view, so a request started by the reload below
        // already has an adapter to notify.
        adapter = new RVAdapter(getContext(), resModes);
        //长按和短按事件
        adapter.setListener(new RVAdapter.ResListener() {
            @Override
            public void onItemLongClick(View v, ResMode resMode) {

            }

            @Override
            public void onItemClick(View v, ResMode resMode) {
                // A tap opens the app page.
                EventTracker.logEvent("L_Wallpaper_Store","Single_Click", resMode.pkgName,0L);
                AppUtils.openPlayStore(getContext(), resMode.pkgName);
            }
        });
        // The view may not exist yet; if swipeLayout is still null and the device is offline,
        // nothing is shown here, which is why onViewCreated checks the network again.
        reload();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_wallpaper_type, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeLayout = view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = view.findViewById(R.id.swipe_target);
        errorView = view.findViewById(R.id.tv_home_error);

        // Replays errors that occurred before the views were bound: the offline state and a
        // serverError set by an earlier callback.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showError(R.string.network_unavailable);
        }
        if (serverError) {
            showError(R.string.error_server);
        }
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showRetry) {
                    errorView.setVisibility(View.GONE);
                    showRetry = false;
                    reload();
                }
            }
        });
        // Items flagged isad fill both columns. For [wallpaper, ad, wallpaper], the first sits
        // alone in the left column, the ad takes the next full row, and the last starts a new row.
        GridLayoutManager layoutManager = new LwpLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ResMode item = (ResMode) adapter.getItem(position);
                if (item != null) {
                    if (item.isad) {
                        return 2;
                    }
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        //divider 的大小，需要设置一下
        DividerWallpaperCategoryDecoration divider = new DividerWallpaperCategoryDecoration(16, 7);
        recyclerView.addItemDecoration(divider);
        // Pull-to-refresh is routed to onRefresh below.
        swipeLayout.setOnRefreshListener(this);

        // Image loading is paused while the list moves and resumed when it settles, so scrolling
        // does not queue loads for rows flying past.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 滑动停止
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        //滑动到底
                        swipeLayout.setLoadingMore(false);
                    }
                    //停止滚动时 恢复图片的加载
                    ImageLoadManager.getInstance().resume();
                } else { // 滑动中
                    //滚动的时候 暂停图片的加载
                    ImageLoadManager.getInstance().pause();

                }

            }
        });
    }

    /**
     * Pull-to-refresh is disabled while an error is shown; reload enables it again before it sends
     * a request.
     */
    private void showError(int resId) {
        swipeLayout.setRefreshEnabled(false);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(resId);
    }


    @Override
    public void onClick(View view) {
        view.getId();
    }


    /**
     * Clearing first means an empty response shows the server error instead of leaving the old
     * items in place.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        resModes.clear();
        adapter.notifyDataSetChanged();
        reload();
    }

    /**
     * No further pages are requested; the load-more indicator is only dismissed.
     */
    @Override
    public void onLoadMore() {
        swipeLayout.setLoadingMore(false);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Assumes the view has been created, since swipeLayout is used without a null check.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }
        // The callbacks of a cancelled task cannot later touch views being torn down, though
        // currentRequest keeps pointing at it.
        if (currentRequest != null) {
            currentRequest.cancel(true);
        }

    }

    /**
     * A second entry point from the base class that runs the same network check and request as a
     * refresh, without clearing the list.
     */
    @Override
    public void loadData() {
        super.loadData();
        reload();
    }
}
