package com.bp.model;

import com.bp.launcher.model.App;

/**
 * An app the user put in a quick-app slot; ordered by slot index.
 */
public class QuicAppModle implements Comparable<QuicAppModle> {
    public int index;
    public String pkgName;
    public transient App app;

    @Override
    public int compareTo(QuicAppModle other) {
        return Integer.compare(index, other.index);
    }
}
