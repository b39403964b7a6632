/*
 * Adds a scroll listener when attached to a RecyclerView and turns its state changes into
 * PageChangeListener calls. A drag start calls onPageScroll; settling to idle calls onPageSelect
 * with the centred card's position and may also call onLastPage. Subclasses such as PageSnapHelper
 * reuse getSnapPosition.
 */
package com.bp.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal carousel to the card nearest the centre and reports the paging: a drag
 * starting, the card settled on, and a drag at the last card that goes nowhere.
 */
public class SnapHelper extends LinearSnapHelper {
    private PageChangeListener listener;
    /**
     * Position of the centred card when the current drag began, or NO_POSITION between drags.
     */
    private int dragStartPosition = RecyclerView.NO_POSITION;

    public void setListener(PageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter position of the view LinearSnapHelper would snap to, or NO_POSITION when
     * there is no layout manager or no such view.
     */
    protected int getSnapPosition(RecyclerView.LayoutManager layoutManager) {
        View snapView = layoutManager == null ? null : findSnapView(layoutManager);
        return snapView == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(snapView);
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        // A null RecyclerView only detaches through the superclass, and no listener is added.
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Without a listener, the drag start is not recorded either.
                if (listener == null) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dragStartPosition = getSnapPosition(rv.getLayoutManager());
                    listener.onPageScroll();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = getSnapPosition(rv.getLayoutManager());
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onPageSelect(position);
                    int last = rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount() - 1;
                    // Example with 5 items: last is 4, so a drag that starts and settles on card 4
                    // reports onLastPage, while a drag from 3 to 4 only reports onPageSelect.
                    if (position == last && dragStartPosition == last) {
                        listener.onLastPage();
                    }
                    // Cleared so that a later scroll reaching idle without a drag cannot count as
                    // a drag at the last card.
                    dragStartPosition = RecyclerView.NO_POSITION;
                }
            }
        });
    }

    public interface PageChangeListener {
        void onPageScroll();

        void onPageSelect(int position);

        void onLastPage();
    }
}
