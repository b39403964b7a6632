// Stand-in for SwipeToLoadLayout (Aspsine 1.0.x) SwipeRefreshTrigger.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
