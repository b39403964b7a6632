/*
 * Draws an indicator for a ViewPager, either as a centred row of dots (mode 0) or as a single
 * sliding bar (mode 1). setViewPager registers this view as the pager's page-change listener.
 * onPageScrolled stores the scroll position and offset, and onDraw reads them together with the
 * adapter's page count and current item. dotSize stays 0 until the first layout, which sets it to
 * half the view height.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bp.display.UiUtils;
import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

public final class PagerIndicator extends View implements ViewPager.OnPageChangeListener {

	private  float dotSize;
	private  float dotSpacing;

	private ViewPager viewPager;
	/**
	 * 0 draws dots and 1 draws a bar; any other value draws nothing.
	 */
	private int mode = 0;
	private float positionOffset;
	private int position;
	private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Stays -1 until onDraw first finds the current page, then keeps that index.
	 */
	private int initialPage = -1;
	private int lastPage;
	/**
	 * Number of unselected dots drawn ahead of the pages; it widens the row and shifts every page
	 * dot right by that many slots.
	 */
	private int extraPageNum = 0;

	public PagerIndicator(Context context) {
		this(context, null);
	}
	
	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		setWillNotDraw(false);

		dotSpacing = UiUtils.dpToPx(4.0F);

		selectedPaint.setColor(Color.WHITE);
		selectedPaint.setStrokeWidth(UiUtils.dpToPx(4.0F));
		selectedPaint.setAntiAlias(true);
		normalPaint.setColor(getResources().getColor(R.color.white35));
		normalPaint.setStrokeWidth(UiUtils.dpToPx(4.0F));
		normalPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (viewPager != null && viewPager.getAdapter() != null) {
			final int pageCount = viewPager.getAdapter().getCount();

			Logger.debug("PagerIndicator pageCount = " + pageCount);

			switch (mode) {
			case 0:
				// The extra dots come ahead of the pages, so n pages take n+extraPageNum slots of
				// dotSize + 2*dotSpacing each, centred horizontally.
				float width = (pageCount + extraPageNum) * (dotSize + dotSpacing * 2);
				canvas.translate(getWidth() / 2 - width / 2, 0);

				if (lastPage != viewPager.getCurrentItem()) {
					lastPage = viewPager.getCurrentItem();
				}
				// Extra page i is drawn, unselected, in slot i.
				for (int i = 0; i < extraPageNum; i++) {
					// 背景图
					canvas.drawCircle(dotSize / 2 + dotSpacing + (dotSize + dotSpacing * 2) * i, getHeight() / 2, dotSize / 2, normalPaint);
				}

				for (int i = 0; i < pageCount; i++) {
					if (i == viewPager.getCurrentItem()) {
						if (initialPage == -1) {
							initialPage = i;
						}
						// Page i sits in slot i+extraPageNum; with dotSize 20, dotSpacing 4 and no
						// extra dots, page 0 is centred at 10+4 = 14.
						canvas.drawCircle(dotSize / 2 + dotSpacing + (dotSize + dotSpacing * 2) * (i + extraPageNum), getHeight() / 2, dotSize / 2, selectedPaint);
					} else {
						// 背景图
						canvas.drawCircle(dotSize / 2 + dotSpacing + (dotSize + dotSpacing * 2) * (i + extraPageNum), getHeight() / 2, dotSize / 2, normalPaint);
					}

				}
				break;
			case 1:
				// Integer division: with width 1000 and 3 pages each segment is 333; with no
				// pages there is no bar.
				if (pageCount == 0) {
					break;
				}
				float length = getWidth() / pageCount;
				float left = (position + positionOffset) * length;
				float cy = getHeight() / 2;
				canvas.drawLine(left, cy, left + length, cy, selectedPaint);
				// While the pager is between pages, the view asks to redraw again right away, so
				// the bar keeps following the offset.
				if (positionOffset != 0) {
					invalidate();
				}
				break;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// A 40 px tall view gives 20 px dots. dotSize is set before the superclass lays out, so
		// the next draw already uses it.
		dotSize=getHeight()/2;
		super.onLayout(changed, left, top, right, bottom);
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The bar mode uses these two values: position is the left page and the offset is the
		// fraction moved toward the next. With position 1, offset 0.5 and 333 px segments, the bar
		// starts at 499.5.
		this.positionOffset = positionOffset;
		this.position = position;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void setExtraPageNum(int num) {
		extraPageNum = num;
	}

	public final void setMode(int mode) {
		this.mode = mode;
		invalidate();
	}
	
	public final void setViewPager(ViewPager viewPager) {
		// Null unhooks this view from the current pager, and a non-null pager gets this view as
		// listener; either way a redraw follows.
		if (viewPager == null && this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(this);
			this.viewPager = null;
		} else {
			this.viewPager = viewPager;
			if (this.viewPager != null) {
				this.viewPager.addOnPageChangeListener(this);
			}
		}
		invalidate();
	}
}
