package com.bp.module.themestore.previewer;

import android.view.View;

/**
 * A screenshot previewer that the detail page shows above its content and resizes while it
 * scrolls.
 */
public interface ShopPreviewer {

    View getView();

    void dispose();

    void setEnableScrolling(boolean enabled);

    /**
     * @param fullscreenRatio 0 for the normal preview, 1 for full screen
     */
    void setFullscreenRatio(float fullscreenRatio);

    void setChangeHeightByRatio(int heightByRatio);

    void setOnPreviewListener(PreviewScrollListener previewListener);

    /**
     * Taps on the preview. Each returns true when it moved the page.
     */
    interface PreviewScrollListener {
        /**
         * A tap on the full-screen preview.
         */
        boolean onScrollDown();

        /**
         * A tap on the normal-size preview.
         */
        boolean onScrollUp();
    }
}
