/*
 * A bottom sheet that, once given a non-empty list, grows from height 0 to 185dp and then switches
 * between that height and a height set by the caller each time its top bar is tapped. Every height
 * change goes through the one layoutParams object of the inflated child, followed by
 * requestLayout. The state field gates taps so that only a resting sheet reacts, and each
 * animator's end listener sets the next resting state and arrow icon. setExpandedHeight must run
 * before the first expand can happen, and reset returns the sheet to closed.
 */
package com.bp.launcher.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bp.global.base.app.AppContextHolder;
import com.bp.model.ClassifyModel;
import com.bp.model.ThemeBean;
import com.bp.module.themestore.ThemeDetailActivity;
import com.bp.util.DensityUtils;
import com.bp.util.EventTracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.animation.ScaleInAnimation;
import com.chad.library.adapter.base.listener.GridSpanSizeLookup;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

import live.wallpaper.t910000536.R;

public class FolderBottomView extends FrameLayout implements FolderMoreRecycleView.OnScrollYListener {

    private View rootView;

    private ImageView ivArrow;

    private View rlTop;

    private View layoutBottom;

    private MoreItemAdapter adapter;

    private FrameLayout.LayoutParams layoutParams;

    /**
     * States: CLOSE before data or after reset, DRAG_OPENED at collapsedHeight, AUTO_OPENED at the
     * expanded height, FLIPPING while one of the three animators runs.
     */
    private static final int STATE_CLOSE = 0;

    private static final int STATE_DRAG_OPENED = 1;

    private static final int STATE_AUTO_OPENED = 2;

    private static final int STATE_FLIPPING = 3;

    private int state = STATE_CLOSE;

    private FolderMoreRecycleView rlMore;

    /**
     * Durations are in milliseconds and are read only when an animator is built. Show uses the
     * value at construction time, and expand and collapse use the value at each setExpandedHeight
     * call.
     */
    private int showDuration = 500;
    private int expandDuration = 500;
    private int collapseDuration = 500;
    private ValueAnimator showAnimator;
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;

    /**
     * Resting height in pixels after show, converted from 185dp; for example, at density 3.0 it is
     * 555px. It is the start of expand and the end of collapse.
     */
    private int collapsedHeight;

    public FolderBottomView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public FolderBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FolderBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root but without attaching gives rootView FrameLayout layout
        // params, which are later fetched and used as the height handle for every animator.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_folder_bottom, this, false);
        layoutBottom = rootView.findViewById(R.id.layout_bottom);
        rlTop = rootView.findViewById(R.id.rl_top);
        ivArrow = rootView.findViewById(R.id.iv_arrow);

        rlMore = rootView.findViewById(R.id.rl_more);
        rlMore.setOnScrollYListener(this);
        // Six spans, with every item taking two, give three columns, which matches the
        // decoration's column count of 3 with 8dp gaps.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        rlMore.setLayoutManager(layoutManager);
        rlMore.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(getContext(), 8.0F), false));

        adapter = new MoreItemAdapter();
        adapter.setGridSpanSizeLookup(new GridSpanSizeLookup() {
            @Override
            public int getSpanSize(@NonNull GridLayoutManager gridLayoutManager, int viewType, int position) {
                return 2;
            }
        });
        adapter.setAdapterAnimation(new ScaleInAnimation());
        rlMore.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Items without a package name are ignored. Otherwise the click is logged and the
                // detail screen opens with a ThemeBean that holds only that package name.
                ClassifyModel classifyModel = (ClassifyModel) adapter.getItem(position);
                if (classifyModel != null && !TextUtils.isEmpty(classifyModel.pkgName)) {
                    EventTracker.logEvent("LWP_MorePage", "Wallpaper_Item_Click", classifyModel.pkgName, 0L);
                    Intent intent = new Intent(AppContextHolder.getContext(), ThemeDetailActivity.class);
                    ThemeBean themeBean = new ThemeBean();
                    themeBean.pkgName = classifyModel.pkgName;
                    intent.putExtra("theme_info", themeBean);
                    intent.putExtra("theme_type", 5);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContextHolder.getContext().startActivity(intent);
                }
            }
        });

        // collapsedHeight is assigned inside this call, so it is set before setExpandedHeight can
        // use it.
        showAnimator = ValueAnimator.ofInt(0, collapsedHeight = DensityUtils.dpToPx(context, 185.0F));
        showAnimator.setStartDelay(0L);
        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimator.setDuration(showDuration);
        // This is the same params object that rootView is added with below, so setting its height
        // and requesting layout resizes the sheet.
        layoutParams = (LayoutParams) rootView.getLayoutParams();
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });

        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When show finishes, the sheet rests at collapsedHeight, and the next tap expands
                // it.
                state = STATE_DRAG_OPENED;
                ivArrow.setImageResource(R.drawable.junk_group_arrow_up);
            }
        });

        rlTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the sheet is closed or animating are dropped, so a second animator
                // never starts over a running one.
                if (state == STATE_CLOSE || state == STATE_FLIPPING)
                    return;
                if (state == STATE_DRAG_OPENED) {
                    expand();
                } else if (state == STATE_AUTO_OPENED) {
                    //下拉
                    collapse();
                }
            }
        });
        bringToFront();
        // The sheet stays hidden until setData supplies a non-empty list.
        rootView.setVisibility(INVISIBLE);
        addView(rootView);
    }

    /**
     * Does nothing and leaves the state unchanged if setExpandedHeight has not run yet.
     */
    private void collapse() {
        if (collapseAnimator != null) {
            collapseAnimator.start();
            state = STATE_FLIPPING;
        }
    }

    private void show() {
        if (showAnimator != null) {
            showAnimator.start();
            state = STATE_FLIPPING;
        }
    }

    /**
     * Does nothing until setExpandedHeight has built expandAnimator, so the drag-opened sheet
     * cannot grow before then.
     */
    private void expand() {
        if (expandAnimator != null) {
            expandAnimator.start();
            state = STATE_FLIPPING;
        }
    }

    /**
     * Running animators are cancelled first, then the sheet is hidden with height 0 and state
     * STATE_CLOSE.
     */
    public void reset() {
        // The animators are cancelled first, so their end listeners cannot reopen the sheet.
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }
        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            collapseAnimator.cancel();
        }
        setVisibility(INVISIBLE);
        rootView.setVisibility(INVISIBLE);
        // Height 0 matches the start value of showAnimator, so a later show grows smoothly from
        // nothing.
        layoutParams.height = 0;
        // cancel() also runs the end listeners, which set a resting state and arrow; assigning
        // STATE_CLOSE after them is what leaves the sheet closed.
        state = STATE_CLOSE;
        requestLayout();
    }


    /**
     * Rebuilds the expand and collapse animators between collapsedHeight and expandedHeight; for
     * example 600 animates 185dp to 600px and back. Calling it while one of them runs leaves the
     * old one going.
     */
    public void setExpandedHeight(int expandedHeight) {
        expandAnimator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
        expandAnimator.setStartDelay(0L);
        expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        expandAnimator.setDuration(expandDuration);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });

        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the expanded height the arrow points down, and the next tap collapses the
                // sheet.
                state = STATE_AUTO_OPENED;
                ivArrow.setImageResource(R.drawable.junk_group_arrow_down);
            }
        });

        collapseAnimator = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
        collapseAnimator.setStartDelay(0L);
        collapseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        collapseAnimator.setDuration(collapseDuration);
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });

        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Collapse ends in the same state that show ends in, so expand and collapse can
                // alternate without limit.
                state = STATE_DRAG_OPENED;
                ivArrow.setImageResource(R.drawable.junk_group_arrow_up);
            }
        });
    }

    public void setData(List<ClassifyModel> list) {
        // Null or empty lists leave the sheet hidden and start no animation.
        if (list == null || list.size() <= 0)
            return;
        adapter.setList(list);
        setVisibility(VISIBLE);
        rootView.setVisibility(VISIBLE);
        // Each call starts show from height 0, so a second call on an open sheet makes it shrink
        // to nothing and grow again.
        show();
    }

    @Override
    public void onScrollY(boolean bScrollStateDragging) {

    }
}
