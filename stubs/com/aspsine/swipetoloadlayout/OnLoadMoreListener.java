// Stand-in for SwipeToLoadLayout (Aspsine 1.0.x) OnLoadMoreListener.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
