/*
 * Screen where the user submits feedback through a presenter-backed MVP activity. A FeedbackEvent
 * delivered on the main thread and carrying a FeedBackInfo starts the submission. On success the
 * presenter calls back to onFeedbackSuccess, which shows a toast and, after a one-second delay,
 * clears the images held by the feedback layout and closes the page. The images are also cleared
 * in onDestroy.
 */
package com.bp.module.feedback;

import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bp.base.BaseMvpActivity;
import com.bp.event.FeedbackEvent;
import com.bp.model.FeedBackInfo;
import com.bp.module.feedback.presenter.FeedbackPresenter;
import com.bp.module.feedback.presenter.FeedbackView;
import com.bp.module.feedback.widget.FeedbackLayout;
import com.bp.util.ToastUtils;

import live.wallpaper.t910000536.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedBackActivity extends BaseMvpActivity<FeedbackPresenter> implements FeedbackView {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.feedback_layout)
    FeedbackLayout feedback_layout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void setupTitle() {
        tvTitle.setText(R.string.feedback);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected FeedbackPresenter createPresenter() {
        return new FeedbackPresenter(this);
    }

    /**
     * The back arrow closes the page without submitting anything.
     */
    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        finishPage();
    }

    @Override
    public void onFeedbackSuccess() {
        ToastUtils.show(R.string.feedback_success);
        // The one-second delay keeps the success toast visible before the layout is reset and the
        // page finishes.
        feedback_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                feedback_layout.resetImages();
                finishPage();
            }
        }, 1000);
    }

    /**
     * Events whose data is null or not a FeedBackInfo are ignored, so only a complete feedback
     * payload reaches the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEvent(FeedbackEvent event) {
        if (event != null && event.data instanceof FeedBackInfo) {
            presenter.submitFeedback((FeedBackInfo) event.data);
        }
    }

    /**
     * Images are released before super.onDestroy, while feedback_layout is still assigned.
     */
    @Override
    protected void onDestroy() {
        feedback_layout.resetImages();
        super.onDestroy();
    }
}
