package com.bp.module.feedback.presenter;

import base.framework.mvp.BaseView;

public interface FeedbackView extends BaseView {

    /**
     * The server accepted the feedback.
     */
    void onFeedbackSuccess();
}
