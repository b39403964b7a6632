package com.bp.res;

import java.util.List;

/**
 * Listens to a ResManager. Calls may come on a work thread.
 */
public interface IconComposer<T> {

    /**
     * The server's list differs from the local one; applyUpdate brings it in.
     */
    default void onChanged() {
    }

    default void onError() {
    }

    void onLoaded(List<T> list);
}
