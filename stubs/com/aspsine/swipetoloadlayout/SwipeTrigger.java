// Stand-in for SwipeToLoadLayout (Aspsine 1.0.x) SwipeTrigger: the header's/footer's view of a swipe.
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
