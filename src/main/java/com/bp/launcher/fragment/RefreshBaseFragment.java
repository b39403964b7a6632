package com.bp.launcher.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

/**
 * A store page with pull to refresh. The host activity shows its progress bar through the
 * LoadingListener, refreshes the page on screen with onRefresh when isRefreshable allows it, and
 * passes network changes on as reloadData and pauseLoading.
 */
public class RefreshBaseFragment extends Fragment implements OnRefreshListener {
    protected Context context;
    protected SwipeToLoadLayout swipeLayout;
    protected LoadingListener loadingListener;
    /**
     * Set when the server gave an empty list; the next view shows the server error again.
     */
    protected boolean loadFailed;
    protected boolean serverError;

    public interface LoadingListener {
        void showLoading();

        void hideLoading();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Only a page whose view exists can refresh.
     */
    public boolean isRefreshable() {
        return isAdded() && getView() != null;
    }

    @Override
    public void onRefresh() {
        loadFailed = false;
        serverError = false;
    }

    public void loadData() {
    }

    /**
     * The page became the one on screen again.
     */
    public void onVisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onVisible();
        }
    }

    /**
     * The network is back: loads again what failed while offline.
     */
    public void reloadData() {
        loadFailed = false;
        serverError = false;
        if (isAdded()) {
            loadData();
        }
    }

    /**
     * The network is lost: stops the spinners of a load that can no longer finish.
     */
    public void pauseLoading() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoadingMore(false);
        }
        if (loadingListener != null) {
            loadingListener.hideLoading();
        }
    }
}
