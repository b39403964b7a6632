/*
 * Header for a swipe-to-refresh layout that switches among a hint text, a rotating arrow, a
 * progress bar and a success icon as the layout reports progress through its callbacks. The child
 * views are looked up in onFinishInflate, and every callback uses them directly, so the header has
 * to be inflated from a layout holding those ids. onMove flips the arrow when the pull crosses
 * headerHeight. onRefresh shows the spinner, onComplete shows the success icon, and onReset hides
 * all of them and clears the flip state.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout;

import live.wallpaper.t910000536.R;

public class RefreshHeaderView extends SwipeRefreshHeaderLayout {
    private ImageView arrowView;
    private ImageView successView;
    private ProgressBar progressBar;
    private TextView refreshText;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    /**
     * Records whether the arrow points up, so each rotation starts once per crossing rather than
     * on every move event.
     */
    private boolean arrowFlipped = false;

    private int headerHeight;

    public RefreshHeaderView(Context context) {
        super(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();
        // Pull distance in pixels at which onMove switches between the swipe and release hints.
        headerHeight = res.getDimensionPixelOffset(R.dimen.refresh_header_height);
        rotateUpAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
        rotateDownAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = getResources();
        headerHeight = res.getDimensionPixelOffset(R.dimen.refresh_header_height);
        rotateUpAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
        rotateDownAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
    }

    @Override
    public void onReset() {
        Log.i("RefreshHeaderView", "reset" );
        // Clearing the flag means the next pull starts with the arrow pointing down, matching the
        // cleared animation.
        arrowFlipped = false;

        successView.setVisibility(GONE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        refreshText = findViewById(R.id.tvRefresh);
        arrowView = findViewById(R.id.ivArrow);
        successView = findViewById(R.id.ivSuccess);
        progressBar = findViewById(R.id.progressbar);
    }

    @Override
    public void onMove(int currentPos, boolean isComplete, boolean automatic) {
        // After completion, further movement, such as the header sliding back, leaves the
        // completion view untouched.
        if (isComplete)
            return;
        arrowView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        successView.setVisibility(GONE);
        // The comparisons are strict, so at exactly headerHeight neither branch runs. With
        // headerHeight 100, a move from 90 to 110 rotates the arrow up once, 110 to 120 changes
        // nothing, and 120 to 80 rotates it back down.
        if (currentPos > headerHeight) {
            refreshText.setText("Release To Refresh");
            if (!arrowFlipped) {
                arrowView.clearAnimation();
                arrowView.startAnimation(rotateUpAnimation);
                arrowFlipped = true;
            }

        } else if (currentPos < headerHeight) {
            if (arrowFlipped) {
                arrowView.clearAnimation();
                arrowView.startAnimation(rotateDownAnimation);
                arrowFlipped = false;
            }
            refreshText.setText("Swipe To Refresh");
        }
    }

    @Override
    public void onRelease() {
        Log.d("RefreshHeader", "onRelease()");
    }

    @Override
    public void onComplete() {
        Log.i("RefreshHeaderView", "刷新完成");
        // Resetting here stops a later upward crossing from being skipped because of a stale up
        // state.
        arrowFlipped = false;
        successView.setVisibility(VISIBLE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        refreshText.setText("Complete");

    }

    @Override
    public void onPrepare() {
        Log.d("TwitterRefreshHeader", "onPrepare()");
    }

    @Override
    public void onRefresh() {
        Log.i("RefreshHeaderView", "开始刷新");
        successView.setVisibility(GONE);
        // The animation is cleared before hiding the arrow, because a view with an attached
        // animation can keep being drawn after it is set to GONE.
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        Log.i("RefreshHeaderView", "ivArrow:"+arrowView.getVisibility());
        progressBar.setVisibility(VISIBLE);
        Log.i("RefreshHeaderView", "progressbar" + progressBar.isAttachedToWindow());
        refreshText.setText("Refreshing");
    }
}
