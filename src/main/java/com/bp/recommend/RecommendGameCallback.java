/*
 * Result of a recommended-game load: the items, or a bare failure.
 */
package com.bp.recommend;

import java.util.List;

public interface RecommendGameCallback<T> {
    void onLoaded(List<T> list);

    void onFailed();
}
