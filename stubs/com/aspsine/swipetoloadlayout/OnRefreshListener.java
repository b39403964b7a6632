// Stand-in for SwipeToLoadLayout (Aspsine 1.0.x) OnRefreshListener.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
