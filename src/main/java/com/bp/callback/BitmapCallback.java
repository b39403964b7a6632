package com.bp.callback;

import android.graphics.Bitmap;

/**
 * Result of a bitmap load; it may arrive on a worker thread.
 */
public interface BitmapCallback {

    void onLoadSuccess(Bitmap bitmap);

    void onLoadFailed();
}
