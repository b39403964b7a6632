package com.bp.module.feedback.presenter;

import base.framework.mvp.BasePresenter;

import com.bp.base.ResponseCallback;
import com.bp.global.base.app.AppContextHolder;
import com.bp.model.BaseResponseMode;
import com.bp.model.FeedBackInfo;

import live.wallpaper.t910000536.R;

public class FeedbackPresenter extends BasePresenter<FeedbackView> {

    public FeedbackPresenter(FeedbackView view) {
        super(view);
    }

    public void submitFeedback(FeedBackInfo info) {
        FeedbackModel.submit(info, new ResponseCallback<BaseResponseMode>(view,
                AppContextHolder.getString(R.string.uploading)) {
            @Override
            protected void onSuccess(BaseResponseMode baseResponseMode) {
                // The superclass handling runs first, before the success check.
                super.onSuccess(baseResponseMode);
                // A null response or one that does not report success leaves the view untouched,
                // so only a confirmed submit reaches onFeedbackSuccess.
                if (baseResponseMode != null && baseResponseMode.success()) {
                    FeedbackPresenter.this.view.onFeedbackSuccess();
                }
            }
        });
    }

}
