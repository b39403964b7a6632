package com.bp.launcher.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Vertical grid layout of the store and emoji lists.
 */
public class LwpLayoutManager extends GridLayoutManager {

    public LwpLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
