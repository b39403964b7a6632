/*
 * Shows a theme's preview images as horizontal pages in a scroll view, each drawn through its own
 * matrix so it can scale between a framed default width and full screen height. bindTheme sizes
 * the per-page arrays and the container, starts the blurred background, then loads the first page;
 * when that bitmap arrives, the remaining pages load. Each loaded page computes its scale values
 * and re-applies the current fullscreen ratio. applyRatio and buildImageMatrix turn a fraction
 * from 0 (normal) to 1 (full) into matrices, margins and state, scroll callbacks shift
 * neighbouring pages and the background, and touch handling snaps to a page or turns a tap into a
 * listener call.
 */
package com.bp.module.themestore.previewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bp.callback.BitmapCallback;
import com.bp.global.base.app.AppContextHolder;
import com.bp.glide.BlurTransformation;
import com.bp.model.ThemeBean;
import com.bp.module.themestore.widget.ScrollViewForPreview;
import com.bp.util.AppUtils;
import com.bp.util.CachePreferences;
import com.bp.util.DensityUtils;
import com.bp.util.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import live.wallpaper.t910000536.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题详情预览View
 * 由HorizontalScrollView及其子容器中的预览图组成
 */
public class ShopPageDetailPreviewerTheme extends ShopPageDetailPreviewer {

	/**
	 * Number of preview paths in the bound theme; it bounds the page indexes used by scrolling,
	 * neighbour lookup and the per-page arrays.
	 */
	private int pageCount;

	/**
	 * Per page, the scale at which the bitmap's width equals defaultImgWidth; filled only once
	 * that page's bitmap has loaded.
	 */
	public float[] baseScales;

	/**
	 * Per page, the scale added per unit of fraction, so that base plus slope at fraction 1 makes
	 * the bitmap's height equal screenHeight.
	 */
	public float[] scaleSlopes;

	/**
	 * Per page, the loaded bitmap's width, used to centre the scaled image horizontally.
	 */
	public float[] bitmapWidths;

	private ImageView phoneFrame;

	private View blackBackground;
	/**
	 * 图片间隔
	 */
	private int pageGap = screenWidth - this.defaultImgWidth;
	/**
	 * Distance neighbouring pages are pulled toward the centre page; updatePreviewPositions and
	 * applyRatio recompute it from defaultImgWidth before each use.
	 */
	private int previewInterval = (int) (pageGap / 2 + AppContextHolder.getContext().getResources().getDimension(R.dimen.dp_30));
	final private int defaultImgHeight = (int) AppContextHolder.getContext().getResources().getDimension(R.dimen.dp_320);
	/**
	 * One Matrix per page, reset and refilled on every buildImageMatrix call.
	 */
	private ArrayList<Matrix> matrices;
	public ImageView themeBlurBg;
	/**
	 * When true, bindTheme creates every page view up front and loadExtraPreviews fills those
	 * views instead of adding new ones.
	 */
	public boolean reuseChildViews = false;
	/**
	 * Last ratio passed to setFullscreenRatio; bitmaps that finish loading later apply it so they
	 * match the current state.
	 */
	public float fullscreenRatio;
	/**
	 * 滑动前页面位置
	 */
	private int lastPageBeforeTouch = -1;

	/**
	 * defaultImgWidth must be set before bottomOffset and before any matrix is built, since both
	 * depend on the default image size.
	 */
	public ShopPageDetailPreviewerTheme(Context context,
										LayoutConfig layoutConfig) {
		super(context, layoutConfig);
		defaultImgWidth = (int) AppContextHolder.getContext().getResources().getDimension(R.dimen.dp_209);
		// Vertical offset of the image top at fraction 0; buildImageMatrix scales it down to 0 at
		// fraction 1.
		bottomOffset = screenHeight - defaultImgHeight;
		CachePreferences.getBoolean(AppContextHolder.getContext(), "useHighQualityImage", false);
	}

	/**
	 * 从view的滑动位置上 预判断出 他想去哪一页面
	 *
	 * @return position
	 */
	private int getCurrentPageNo() {
		return getWhereIHaveToGo();
	}

	/**
	 * 获取最佳返回页面的时候，应该预览的其它页面
	 *
	 * @return 其它页面的
	 */
	private ArrayList<Integer> getTargetPages() {
		// Collects the current page and whichever neighbours exist, e.g. with 3 pages: page 0
		// gives [0, 1], page 1 gives [0, 1, 2], page 2 gives [1, 2].
		final ArrayList<Integer> indexCollection = new ArrayList<>();
		int no = getCurrentPageNo();
		if (no > 0) indexCollection.add(no - 1);
		indexCollection.add(no);
		if (no < pageCount - 1) indexCollection.add(no + 1);
		return indexCollection;
	}

	/**
	 * 从view的滑动位置上 预判断出 他想去哪一页面
	 * 页码 = scrollX / 单页宽度，超过半页则进到下一页
	 *
	 * @return the position
	 */
	private int getWhereIHaveToGo() {
		// Without a scroll view the first page is assumed.
		if (scrollView == null) return 0;
		// screenWidth is used as the width of one page here. With a page width of 1080 and
		// scrollX 1700, position is about 1.57, so the index becomes 2.
		final float position = scrollView.getScrollX() / (float) screenWidth;
		final float integerPart = (float) Math.floor(position);
		final float floatPart = position - integerPart; // 取得浮点部分
		int pageIndex = (int) integerPart;
		// This always equals 0.5, so a fraction of exactly half a page stays on the lower page:
		// scrollX 540 with a page width of 1080 gives page 0.
		final float tolerance = screenWidth / 2.0f / screenWidth;
		// 如果估算的位置与预计的位置超出百分之50
		if (tolerance < floatPart) {
			pageIndex += 1;
		}
		return pageIndex;
	}

	/**
	 * 自动调整滑动到最合适的位置
	 */
	private void autoScrollToFit() {
		// Snaps to whichever page holds more than half of the view, by scrolling to that page's
		// left edge.
		final int whereToGo = getWhereIHaveToGo();
		Logger.debug("autoScrollToFit to go =" + whereToGo);
		if (scrollView != null) {
			scrollView.smoothScrollTo(whereToGo * screenWidth, 0);
		}
	}

	/**
	 * Returns null for a null path, otherwise a cold Observable that starts loading only on
	 * subscribe and emits one bitmap then completes, or one error.
	 */
	private Observable<Bitmap> loadBitmap(final String imagePath, final ImageView imageView) {

		if (imagePath == null) return null;

		// The load is sized to the ImageView's current width and height; it is subscribed on the
		// IO scheduler and results are delivered on the main thread, so subscribers may touch
		// views.
		return Observable.create(new ObservableOnSubscribe<Bitmap>() {
			@Override
			public void subscribe(final ObservableEmitter<Bitmap> emitter) {
				AppUtils.loadBitmapSized(AppContextHolder.getContext(), imagePath, new BitmapCallback() {
					@Override
					public void onLoadFailed() {
						emitter.onError(new Exception("load bg img bitmap fail"));
					}

					@Override
					public void onLoadSuccess(Bitmap bitmap) {
						Logger.debug("load bg img bitmap success");
						emitter.onNext(bitmap);
						emitter.onComplete();
					}
				}, imageView.getWidth(), imageView.getHeight());
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext(bitmap -> Logger.debug("BitmapUtils compose result bitmap is null " + (bitmap == null)));
	}

	/**
	 * 加载大预览背景
	 *
	 * @param imgPreviewPath 背景图片地址
	 */
	private void loadBackground(String imgPreviewPath) {

		// Nothing is loaded for a null or empty path, and themeBlurBg keeps whatever it showed
		// before.
		if (TextUtils.isEmpty(imgPreviewPath)) {
			return;
		}
		// The background is blurred and kept out of the memory cache; on success it fades in.
		Glide.with(AppContextHolder.getContext())
				.load(imgPreviewPath)
				.skipMemoryCache(true)
				.apply(RequestOptions.bitmapTransform(new BlurTransformation(AppContextHolder.getContext())))
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						// Returning false in both callbacks lets Glide handle the result itself,
						// so the drawable is still set into themeBlurBg.
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						if (null != themeBlurBg) {
							themeBlurBg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_fade_in_for_shop_previewer));
						}

						return false;
					}
				})
				.into(themeBlurBg);
	}

	/**
	 * Only index 0 is loaded here; the other pages start loading only after this bitmap arrives,
	 * through loadExtraPreviews.
	 */
	private void loadFirstPreview(ThemeBean bean, final ImageView previewImageIcon) {
		if (bean == null || previewImageIcon == null || bean.getImgPreviewList() == null) {
			return;
		}
		loadBitmap(bean.getImgPreviewList().get(0), previewImageIcon)
				.subscribe(bitmap -> {
					// A null container means dispose has run, so the bitmap is freed instead of
					// shown.
					if (imageContainer == null) {
						bitmap.recycle();
						return;
					}
					bitmapWidths[0] = bitmap.getWidth();
					// baseScales is the scale at which the bitmap fills defaultImgWidth, and
					// scaleSlopes is the extra scale needed to fill screenHeight in height. For
					// a 1080x2340 bitmap, a width of 627 and a height of 1400, the offset is about
					// 0.58 and the slope is about 0.60 minus 0.58.
					baseScales[0] = defaultImgWidth / bitmapWidths[0];
					// Together with the base scale, this gives a matrix scale of baseScales[0] +
					// fraction * scaleSlopes[0], reaching full screen height at fraction 1.
					scaleSlopes[0] = screenHeight / (float) bitmap.getHeight() - baseScales[0];
					final Matrix matrix = buildImageMatrix(0f, 0);
					final Animation alphaAni = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_fade_in_for_shop_previewer);
					previewImageIcon.setImageMatrix(matrix);
					if (!bitmap.isRecycled()) {
						previewImageIcon.setImageBitmap(bitmap);
					}
					// Re-applies the last fullscreen ratio so the new page matches the state the
					// preview is in.
					applyRatio(fullscreenRatio);
					previewImageIcon.startAnimation(alphaAni);
					loadExtraPreviews(bean);
				}, e -> {
					e.printStackTrace();
				});
	}

	/**
	 * 向下一页
	 */
	private void scrollToNext() {
		// Moves one page right of the page held at touch-down, staying on it when it is already
		// the last page.
		int scrollPageNo = lastPageBeforeTouch;
		if (scrollPageNo + 1 < pageCount) scrollPageNo += 1;
		if (scrollView != null) {
			scrollView.smoothScrollTo(scrollPageNo * screenWidth, 0);
		}
	}

	/**
	 * 向上一页
	 */
	private void scrollToPrev() {
		int scrollPageNo = lastPageBeforeTouch;
		// Steps back only while the result stays at 0 or above, so page 0 stays on page 0.
		if (-1 < scrollPageNo - 1) scrollPageNo -= 1;
		if (scrollView != null) {
			scrollView.smoothScrollTo(scrollPageNo * screenWidth, 0);
		}
	}

	/**
	 * Expects imageContainer to be set. Only the listed pages are moved, each by how far it is
	 * from the scroll position.
	 */
	private void updatePreviewPositions(ArrayList<Integer> indexesCollection, int x) {

		Logger.debug("scroll all index is " + indexesCollection.toString());
		Logger.debug("scroll target pos is " + x);
		Logger.debug("scroll screen width=" + screenWidth + " img default width=" + defaultImgWidth);
		pageGap = screenWidth - defaultImgWidth;
		previewInterval = (int) (pageGap / 2 + DensityUtils.dpToPx(AppContextHolder.getContext(), 30f));
		Logger.debug("scroll img PREVIEW_IMG_INTERVAL=" + previewInterval);

		for (int targetIndex : indexesCollection) {
			// Distance in pixels from this page's left edge to the current scroll position;
			// divided by the page width it gives the deviation.
			final float position = screenWidth * targetIndex - x;
			final float deviation = position / screenWidth; // 指定编号为index的scrollview有多偏移
			final View childView = imageContainer.getChildAt(targetIndex);
			if (childView != null) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childView
						.getLayoutParams();
				// Example: width 1080, page 2, x 1620 and interval 300 give a deviation of 0.5 and
				// a margin of 2160 - 150 = 2010, drawing the page left toward the viewport.
				layoutParams.setMarginStart(screenWidth * targetIndex
						- (int) (deviation * previewInterval));
				Logger.debug("scroll child num=" + childView + " layout leftmargin==" + layoutParams.getMarginStart());
				childView.setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	public void onScrollChanged(ScrollViewForPreview scrollView, int x, int y, int oldX,
								int oldY) {
		// 提示这个view确实有滑动事件 这样我们就不再判断是点击事件
		hasScrolled = true;
		// 仅正常状态下有响应
		if (state != PreviewState.NORMAL) {
			return;
		}

		// Only the current page and its neighbours are repositioned on each scroll step.
		updatePreviewPositions(getTargetPages(), x);
		if (1 < pageCount) {
			// Moves the background left by less than 100 px across the whole strip: 3 pages, width
			// 1080 and x 2160 give 2160 / 3240 * 100, so -66.
			themeBlurBg.setTranslationX(-(int) (x / (screenWidth * (float) pageCount) * 100));
		}
	}

	/**
	 * 直接根据fraction去设置各预览项的布局结构
	 *
	 * @param fraction fraction为0.0f表示正常状态，1.0f表示全屏状态
	 */
	@Override
	public void applyRatio(float fraction) {

		// The state is chosen by exact comparison: only 0.0 means NORMAL and only 1.0 means FULL;
		// every other value counts as in progress.
		if (fraction == 0.0f) {
			state = PreviewState.NORMAL;
		} else if (fraction == 1.0f) {
			state = PreviewState.FULL;
		} else {
			state = PreviewState.ONGING;
		}

		pageGap = screenWidth - defaultImgWidth;
		previewInterval = (int) (pageGap / 2 + DensityUtils.dpToPx(AppContextHolder.getContext(), 30f));
		// Every child gets a new matrix, but only the centre page's neighbours are offset from
		// their base margin of screenWidth * i.
		int centerChildIndex = getCurrentPageNo();
		List<Integer> indexesCollection = getTargetPages();
		if (imageContainer != null) {
			final int childrenCount = imageContainer.getChildCount();
			if (childrenCount < 1) return;
			for (int i = 0; i < childrenCount; i++) {
				int imageViewLeft = screenWidth * i;
				LinearLayout container = (LinearLayout) imageContainer.getChildAt(i);
				ImageView imageView = (ImageView) container.getChildAt(0);
				Matrix matrix = buildImageMatrix(fraction, i);
				imageView.setImageMatrix(matrix);

				RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) container
						.getLayoutParams();
				// The cast to LinearLayout holds because addPreviewView wraps every image in one.
				if (indexesCollection.contains(i) && centerChildIndex != i) {
					int direction = 1;
					// A page right of the centre gets direction -1 and moves left, a page on the
					// left moves right, so both close in on the centre.
					if (centerChildIndex - i < 0) direction = -1;
					// The pull shrinks as the fraction grows: interval 300 and fraction 0.4 move a
					// neighbour by 180 px, and at fraction 1 it moves by nothing, so pages sit
					// flush.
					imageViewLeft += direction * (int) (previewInterval * (1.0f - fraction));
					imageViewLayoutParams.setMarginStart(imageViewLeft);
				} else {
					imageViewLayoutParams.setMarginStart(imageViewLeft);
				}

				container.setLayoutParams(imageViewLayoutParams);
			}
			// Darkening runs from 0.5 alpha at normal to 1.0 at full screen.
			blackBackground.setAlpha(0.5f + fraction / 2);
		}
	}

	@Override
	public void dispose() {
		// Set before anything else is released, so extra-preview callbacks still pending return
		// without touching views.
		disposed = true;
		super.dispose();
		if (themeBlurBg != null) removeView(themeBlurBg);
		if (themeBlurBg != null) {
			themeBlurBg.setImageDrawable(null);
			themeBlurBg = null;
		}
		if (imageContainer != null) {
			imageContainer.removeAllViews();
			// Clearing the container also makes a pending first-page callback recycle its bitmap.
			imageContainer = null;
		}
		phoneFrame.setImageDrawable(null);
		removeView(bottomGradient);
	}

	@Override
	public void inflateLayout(LayoutConfig layoutConfig) {
		super.inflateLayout(layoutConfig);

		phoneFrame = (ImageView) findViewById(R.id.phone_frame);
		themeBlurBg = (ImageView) findViewById(R.id.theme_blur_bg);
		blackBackground = findViewById(R.id.black_background);

	}

	/**
	 * 根据scale系数计算指定图片的matrix
	 *
	 * @param scale      系数0~1, 0为默认宽度下的缩放，1为铺满高度的缩放
	 * @param imageIndex 图片的index，根据index定位到具体图片
	 */
	public Matrix buildImageMatrix(float scale, int imageIndex) {
		// Example: base 0.5, slope 0.5 and fraction 0.5 give a scale of 0.75.
		final float matrixScale = baseScales[imageIndex] + scale * scaleSlopes[imageIndex];
		final Matrix matrix = matrices.get(imageIndex);
		matrix.reset();
		matrix.postScale(matrixScale, matrixScale);
		// Centres the scaled image: width 1080 and bitmap width 1000 at scale 0.75 give x = (1080
		// - 750) / 2 = 165; with bottomOffset 800, fraction 0.5 gives y = 400.
		matrix.postTranslate((screenWidth - matrixScale * bitmapWidths[imageIndex]) / 2,
				bottomOffset * (1f - scale));
		return matrix;
	}

	/**
	 * Each image fills a full-screen LinearLayout, which is placed at childCount * screenWidth, so
	 * the n-th call lands on page n.
	 */
	public void addPreviewView(ImageView previewImageIcon) {
		previewImageIcon.setScaleType(ImageView.ScaleType.MATRIX);
		final LinearLayout.LayoutParams imageViewLayoutParam = new LinearLayout.LayoutParams(screenWidth,
				screenHeight);
		imageViewLayoutParam.width = screenWidth;
		imageViewLayoutParam.height = screenHeight;
		previewImageIcon.setLayoutParams(imageViewLayoutParam);

		LinearLayout container = new LinearLayout(getContext());
		container.addView(previewImageIcon);

		if (imageContainer != null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth,
					screenHeight);
			// Without a container the image is wrapped but never attached.
			layoutParams.setMarginStart(imageContainer.getChildCount() * screenWidth);
			imageContainer.addView(container, layoutParams);
		}

	}

	/**
	 * Does nothing for a theme with no preview paths; otherwise it must run before any matrix is
	 * built, since it allocates the per-page arrays and matrices.
	 */
	public void bindTheme(ThemeBean bean) {
		String bgPath = bean.getBgPath();
		ArrayList<String> prevList = (ArrayList<String>) bean.getImgPreviewList();
		if (prevList == null || prevList.size() < 1) return;
		pageCount = prevList.size();
		matrices = new ArrayList<>(pageCount);
		for (int i = 0; i < pageCount; i++) {
			matrices.add(new Matrix());
		}
		baseScales = new float[pageCount];
		scaleSlopes = new float[pageCount];
		bitmapWidths = new float[pageCount];
		if (imageContainer != null) {
			ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
			// The container is made exactly pageCount screens wide so the scroll range covers
			// every page.
			params.width = pageCount * screenWidth;
			imageContainer.setLayoutParams(params);

			if (!TextUtils.isEmpty(bgPath)) {
				loadBackground(bgPath);
			}

			ImageView previewImageIcon = new ImageView(getContext());
			addPreviewView(previewImageIcon);
			// Without reuse only the first page view exists at this point; loadExtraPreviews adds
			// the rest.
			if (reuseChildViews) {
				for (int i = 1; i < pageCount; i++) {
					ImageView previewImageIcon2 = new ImageView(getContext());
					addPreviewView(previewImageIcon2);
				}
			}

			TextUtils.isEmpty(bgPath);
			// The first page's view is the one just created, so it sits at index 0 in the
			// container.
			loadFirstPreview(bean, previewImageIcon);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (!scrollEnabled) {
			return true;
		}

		// The tracker is created on the first event after the last release and recycled on up or
		// cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// 按下的时候原本所在页面位置 用来判断滑动的前一个位置，来决定驻停在哪里
			lastPageBeforeTouch = getCurrentPageNo();
			// 重置水平滑标志位
			hasScrolled = false;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 1表示计算每毫秒内的速率（像素/毫秒）
			// 负数表示反方向的滑动 正数的话则表示向右的滑动速率
			velocityTracker.computeCurrentVelocity(1);
			// Units are pixels per millisecond because of computeCurrentVelocity(1); a negative
			// value means the finger moved left.
			float velocityX = velocityTracker.getXVelocity();
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			// A fling faster than 1 px/ms turns one page from the page held at touch-down; slower
			// releases fall through to tap handling and snapping.
			if (velocityX < -1f) {
				scrollToNext();
			} else if (1f < velocityX) {
				scrollToPrev();
			} else {
				// A release with no scroll since touch-down is a tap: in NORMAL it asks for full
				// screen, in FULL it asks to go back; while in progress it only snaps.
				if (!hasScrolled && previewListener != null && MotionEvent.ACTION_UP == action) {
					if (state == PreviewState.NORMAL) {
						previewListener.onScrollUp();
					} else if (state == PreviewState.FULL) {
						previewListener.onScrollDown();
					}
				}
				// Slow releases snap to whichever page shows more than half.
				autoScrollToFit();
			}
			disableScrollBriefly();
			return true;
		}

		// Events other than up and cancel are handed to the superclass's onTouchEvent.
		return super.onTouchEvent(event);
	}

	/**
	 * Set in the constructor from the dimension resource; it feeds the base scale and the page
	 * gap.
	 */
	int defaultImgWidth;
	/**
	 * Set by dispose; callbacks for extra pages check it before touching views.
	 */
	boolean disposed;

	/**
	 * 底部偏移
	 */
	final int bottomOffset;

	/**
	 * Does nothing for a theme with fewer than two preview paths. Each page from index 1 on is
	 * loaded on its own, so pages can arrive in any order.
	 */
	public void loadExtraPreviews(ThemeBean bean) {
		if (bean == null || bean.getImgPreviewList() == null || bean.getImgPreviewList().size() <= 1) {
			return;
		}

		List<String> prevList = bean.getImgPreviewList();
		for (int i = 1; i < prevList.size(); i++) {
			final String imgPrevPath = prevList.get(i);
			final int index = i;
			final ImageView previewImage;
			// With reuse, the view made by bindTheme is filled when present; otherwise a new page
			// view is appended, and its index matches i only because pages are added in order.
			if (reuseChildViews) {
				LinearLayout containerLayout = (LinearLayout) imageContainer.getChildAt(i);
				if (containerLayout != null) {
					previewImage = (ImageView) containerLayout.getChildAt(0);
				} else {
					previewImage = new ImageView(getContext());
					addPreviewView(previewImage);
				}
			} else {
				previewImage = new ImageView(getContext());
				addPreviewView(previewImage);
			}

			loadBitmap(imgPrevPath, previewImage)
					.subscribe(bitmap -> {
						// A disposed previewer ignores late bitmaps without recycling them; a null
						// container alone recycles them.
						if (disposed) {
							return;
						}
						if (imageContainer == null) {
							bitmap.recycle();
							return;
						}
						if (bitmap != null) {
							bitmapWidths[index] = bitmap.getWidth();
							baseScales[index] = defaultImgWidth / bitmapWidths[index];
							scaleSlopes[index] = screenHeight / (float) bitmap.getHeight() - baseScales[index];

							final Matrix matrix = buildImageMatrix(0f, index);
							final Animation alphaAni = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_fade_in_for_shop_previewer);
							previewImage.setImageMatrix(matrix);
							if (!bitmap.isRecycled()) previewImage.setImageBitmap(bitmap);
							previewImage.startAnimation(alphaAni);
							// Re-applying the ratio also rebuilds every other page's matrix and
							// margin, so positions stay consistent as pages arrive.
							applyRatio(fullscreenRatio);
							previewImage.setVisibility(View.VISIBLE);
						}
					}, e -> {
						e.printStackTrace();
					});
		}

		// Positions page 1 for a scroll of 0 so the second page peeks in beside the first, then
		// resets the scroll to the start.
		ArrayList<Integer> indexesCollection = new ArrayList<>();
		indexesCollection.add(0, 1);
		updatePreviewPositions(indexesCollection, 0);
		if (scrollView != null) {
			scrollView.setScrollX(0);
		}
	}

	@Override
	public void setChangeHeightByRatio(int ratio) {
		if (heightLocked) return;
		// Negative ratios are clamped to 0, and the scroll view and phone frame move down by half
		// the value.
		ratio = (ratio < 0) ? 0 : ratio;
		if (scrollView != null) scrollView.setTranslationY(ratio / 2f);
		phoneFrame.setTranslationY(ratio / 2f);
	}

	@Override
	public void setFullscreenRatio(float ratio) {
		fullscreenRatio = ratio;
		// The ratio is stored even when the first zero is skipped, so later loads still apply it.
		if (firstZeroPending && ratio == 0) {
			firstZeroPending = false;
			return;
		}
		applyRatio(ratio);
		// The frame fades twice as fast as the ratio grows: 0.25 gives 0.5, and anything from 0.5
		// up is clamped to 0.
		float alpha = 1f - (ratio + ratio);
		alpha = alpha >= 0 ? alpha : 0;
		if (phoneFrame != null) phoneFrame.setAlpha(alpha);
		// The bottom gradient fades linearly, reaching 0 at full screen.
		if (bottomGradient != null) bottomGradient.setAlpha(1f - ratio);
	}

	@Override
	public void setOnPreviewListener(PreviewScrollListener previewListener) {
		this.previewListener = previewListener;

	}

	@Override
	public View getView() {
		return this;
	}
}
