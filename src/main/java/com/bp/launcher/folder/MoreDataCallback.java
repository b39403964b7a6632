package com.bp.launcher.folder;

import android.content.Context;

import com.bp.model.ClassifyModel;

import java.util.List;

/**
 * Receives the recommended apps MoreDataLoader fetched for a folder's bottom sheet.
 */
public interface MoreDataCallback {
    Context getContext();

    void onDataLoaded(List<ClassifyModel> list);

    void onLoadFailed();
}
