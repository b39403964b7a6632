package com.bp.module.feedback.presenter;

import base.framework.mvp.StaticWallpaperView;

public interface FeedbackView extends StaticWallpaperView {

    /**
     * The server accepted the feedback.
     */
    void onFeedbackSuccess();
}
