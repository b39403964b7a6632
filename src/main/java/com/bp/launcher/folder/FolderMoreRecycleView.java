/*
 * RecyclerView for the folder's bottom sheet grid that reports each scroll state change to an
 * OnScrollYListener as a single flag: whether the user is dragging it.
 */
package com.bp.launcher.folder;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The grid of the folder's bottom sheet; tells its listener whenever the user starts or stops
 * dragging it.
 */
public class FolderMoreRecycleView extends RecyclerView {
    /**
     * Null until set; scroll state changes are then simply not reported.
     */
    private OnScrollYListener scrollYListener;

    public interface OnScrollYListener {
        void onScrollY(boolean bScrollStateDragging);
    }

    public FolderMoreRecycleView(@NonNull Context context) {
        super(context);
    }

    public FolderMoreRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderMoreRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollYListener(OnScrollYListener listener) {
        this.scrollYListener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (scrollYListener != null) {
            // True only for SCROLL_STATE_DRAGGING; idle and settling both give false, so releasing
            // into a fling reports false at once.
            scrollYListener.onScrollY(state == SCROLL_STATE_DRAGGING);
        }
    }
}
