/*
 * Click listener for a folder's app cell that starts the item's intent through
 * UiUtils.startActivitySafely.
 */
package com.bp.launcher.folder;

import android.view.View;

import com.bp.display.UiUtils;
import com.bp.launcher.model.Item;

/**
 * A tap on an app inside an open folder launches the app.
 */
class FolderItemClickListener implements View.OnClickListener {
    final FolderItemAdapter adapter;
    final View view;
    final Item item;

    FolderItemClickListener(FolderItemAdapter adapter, View view, Item item) {
        this.adapter = adapter;
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // A null item, or an item without an intent, makes the tap do nothing.
        if (item != null && item.getIntent() != null) {
            UiUtils.startActivitySafely(item.getIntent());
        }
    }
}
