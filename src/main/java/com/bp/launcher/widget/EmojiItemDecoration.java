package com.bp.launcher.widget;

import android.content.Context;

import com.bp.launcher.folder.GridSpacingItemDecoration;
import com.bp.util.DensityUtils;

/**
 * Even spacing of spacing dp around the cells of a grid with spanCount columns, edges included.
 */
public class EmojiItemDecoration extends GridSpacingItemDecoration {

    public EmojiItemDecoration(Context context, int spacingDp, int spanCount) {
        super(spanCount, DensityUtils.dpToPx(context, spacingDp), true);
    }
}
