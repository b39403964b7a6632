package com.bp.launcher.widget.clock;

/**
 * A view that redraws the current time when update() is called.
 */
public interface ClockUpdatable {
    void update();
}
