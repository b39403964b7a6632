/*
 * A vertical LinearLayout preview page for the theme shop. It inflates a configured layout and
 * wires its scroll view back to itself for touch and scroll events. The host drives it through the
 * ShopPreviewer methods. setFullscreenRatio moves a NORMAL/ONGING/FULL state and fades the bottom
 * gradient. setChangeHeightByRatio shifts the scroll view down. dispose detaches the listeners and
 * drops the child views.
 */
package com.bp.module.themestore.previewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bp.global.base.app.AppContextHolder;
import com.bp.module.themestore.widget.ScrollViewForPreview;
import com.bp.display.UiUtils;

import live.wallpaper.t910000536.R;

public class ShopPageDetailPreviewer extends LinearLayout implements View.OnTouchListener,
        ScrollViewForPreview.ScrollListener, ShopPreviewer {

    final int screenWidth = UiUtils.getScreenWidth(AppContextHolder.getContext());
    /**
     * Read from ThemeDetailFragment when the instance is created, so later changes to that field
     * are not seen here.
     */
    final int screenHeight = ThemeDetailFragment.screenHeight;
    protected ScrollViewForPreview scrollView;
    protected ViewGroup imageContainer;
    protected ImageView bottomGradient;
    /**
     * When true, setChangeHeightByRatio leaves the scroll view where it is.
     */
    protected boolean heightLocked;
    protected VelocityTracker velocityTracker;
    protected ShopPreviewer.PreviewScrollListener previewListener;
    /**
     * Lets setFullscreenRatio swallow the very first 0 it receives.
     */
    protected boolean firstZeroPending = true;
    protected boolean scrollEnabled = true;
    protected boolean hasScrolled = false;
    PreviewState state = PreviewState.NORMAL;

    public ShopPageDetailPreviewer(Context context, LayoutConfig layoutConfig) {
        super(context);
        // Inflation runs in the constructor, so the view fields are set, or left null, before any
        // other method runs.
        this.inflateLayout(layoutConfig);
    }

    @Override
    public void onScrollChanged(ScrollViewForPreview scrollView, int x, int y, int oldX, int oldY) {
        // Any scroll position change marks the preview as scrolled; nothing here resets the flag.
        this.hasScrolled = true;
    }

    public void disableScrollBriefly() {
        this.setEnableScrolling(false);
        // The re-enable is posted to this view's message queue after 260 ms, so a later disable
        // within that window is overwritten when it fires.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShopPageDetailPreviewer.this.setEnableScrolling(true);
            }
        }, 260L);
    }

    public void applyRatio(float fullscreenRatio) {
        // Exact float comparisons: only 0 and 1 give NORMAL and FULL, so 0.999 is ONGING.
        if (fullscreenRatio == 0.0F) {
            this.state = PreviewState.NORMAL;
        } else if (fullscreenRatio == 1.0F) {
            this.state = PreviewState.FULL;
        } else {
            this.state = PreviewState.ONGING;
        }

        // Only the first child of the image container receives the matrix, and only when one
        // exists.
        if (this.imageContainer != null && this.imageContainer.getChildCount() >= 1) {
            Matrix matrix = this.computeImageMatrix(fullscreenRatio);
            ((ImageView) this.imageContainer.getChildAt(0)).setImageMatrix(matrix);
        }

    }

    @Override
    public void dispose() {
        if (this.scrollView != null) {
            // Listeners are cleared before removal, so the detached scroll view no longer calls
            // back into this object.
            this.scrollView.setOnTouchListener(null);
            this.scrollView.setScrollViewListener(null);
            this.removeView(this.scrollView);
        }

        if (this.imageContainer != null) {
            this.imageContainer.removeAllViews();
            // Nulling the container makes the null checks in applyRatio skip it afterwards.
            this.imageContainer = null;
        }

        this.removeView(this.bottomGradient);
        this.bottomGradient = null;

        this.scrollView = null;
    }

    public void inflateLayout(LayoutConfig layoutConfig) {
        Context context = this.getContext();
        if (context != null) {
            this.setOrientation(LinearLayout.VERTICAL);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                try {
                    // Inflated straight into this layout; layoutConfig.layoutRes must name a
                    // layout that holds the ids looked up below.
                    layoutInflater.inflate(layoutConfig.layoutRes, this, true);
                } catch (Exception ex) {
                    // If inflation throws, the hosting Activity is finished, but the lookups below
                    // still run and may leave the fields null.
                    if (this.getContext() != null && this.getContext() instanceof Activity) {
                        Activity activity = (Activity) this.getContext();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }

                this.scrollView = this.findViewById(R.id.scrollview_preview);
                if (this.scrollView != null) {
                    this.scrollView.setSmoothScrollingEnabled(true);
                    this.scrollView.setOnTouchListener(this);
                    this.scrollView.setScrollViewListener(this);
                }

                this.setEnableScrolling(true);
                // An existing container is kept, so a second inflateLayout call does not replace
                // it.
                if (this.imageContainer == null) {
                    this.imageContainer = this.findViewById(R.id.image_container);
                }

                this.bottomGradient = this.findViewById(R.id.bottom_gradient);
            }

        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public Matrix computeImageMatrix(float fullscreenRatio) {
        return null;
    }

    @Override
    public void setChangeHeightByRatio(int heightByRatio) {
        int heightRatio = heightByRatio;
        if (!heightLocked) {
            // Negative input is clamped to 0, then half the value becomes the scroll view's
            // vertical offset; for example, 300 gives 150 and -40 gives 0.
            if (heightRatio < 0) {
                heightRatio = 0;
            }

            if (this.scrollView != null) {
                this.scrollView.setTranslationY(heightRatio / 2.0F);
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the event to the scroll view's own handling.
        return false;
    }

    @Override
    public void setEnableScrolling(boolean enabled) {
        // Only records the flag; this class does not read it when handling touches.
        this.scrollEnabled = enabled;
    }

    @Override
    public void setFullscreenRatio(float fullscreenRatio) {
        // the first zero ratio is skipped
        if (this.firstZeroPending && fullscreenRatio == 0.0F) {
            // After the first 0 is skipped, the flag stays false and later zeros are applied
            // normally.
            this.firstZeroPending = false;
        } else {
            this.applyRatio(fullscreenRatio);
            if (this.bottomGradient != null) {
                // The gradient fades as the ratio grows; for example, 0.25 gives alpha 0.75 and
                // state ONGING, and 1 hides it with state FULL.
                this.bottomGradient.setAlpha(1.0F - fullscreenRatio);
            }
        }
    }

    public void setOnPreviewListener(ShopPreviewer.PreviewScrollListener previewListener) {
        this.previewListener = previewListener;
    }

    enum PreviewState {
        NORMAL,
        ONGING,
        FULL
    }

    public static class Marker {
    }

    public static class LayoutConfig {
        /**
         * -1 until the caller sets a real layout resource before constructing the previewer.
         */
        public int layoutRes = -1;
    }
}
