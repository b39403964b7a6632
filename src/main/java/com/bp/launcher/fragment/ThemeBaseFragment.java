package com.bp.launcher.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

/**
 * A page of the theme center with pull to refresh. It tells the host through the DataListener
 * when a load is over; the host refreshes it with onRefresh when isRefreshable allows it and
 * passes network changes on as reloadData and pauseLoading.
 */
public class ThemeBaseFragment extends Fragment implements OnRefreshListener {
    protected Context context;
    protected SwipeToLoadLayout swipeLayout;
    protected DataListener dataListener;
    /**
     * Set when no list could be shown; the next view shows the server error again.
     */
    protected boolean loadFailed;

    public interface DataListener {
        void onDataUpdated();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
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
     * The network is back: the page loads again.
     */
    public void reloadData() {
        loadFailed = false;
        if (isAdded()) {
            onVisible();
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
        if (dataListener != null) {
            dataListener.onDataUpdated();
        }
    }
}
