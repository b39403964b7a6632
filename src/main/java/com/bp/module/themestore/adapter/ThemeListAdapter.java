/*
 * Binds each ThemeBean to a wallpaper list row, showing its title and a circular background image;
 * when tags are enabled it also shows a feature badge chosen from the bean's tagFeature code.
 */
package com.bp.module.themestore.adapter;

import android.widget.ImageView;

import com.bp.model.ThemeBean;
import com.bp.util.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import live.wallpaper.t910000536.R;

import org.jetbrains.annotations.NotNull;

public class ThemeListAdapter extends BaseQuickAdapter<ThemeBean, BaseViewHolder> {

    /**
     * Set once in the constructor; when false, every row hides its badge whatever the bean's
     * tagFeature is.
     */
    private final boolean showTags;

    public ThemeListAdapter(boolean showTags) {
        super(R.layout.item_wallpaper_list);
        this.showTags = showTags;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, ThemeBean item) {
        helper.setText(R.id.res_title, item.title);
        ImageLoader.loadCircleImage((ImageView) helper.getView(R.id.res_iv_image), item.getBgPath());
        // Rows are recycled, so the else branch must hide the badge explicitly. A non-zero code
        // other than 1, 2 or 3 still makes the badge visible without changing its image.
        if (showTags && item.tagFeature != 0) {
            if (item.tagFeature == 1) {
                helper.setImageResource(R.id.iv_tag_feature, R.drawable.res_hot);
            } else if (item.tagFeature == 2) {
                helper.setImageResource(R.id.iv_tag_feature, R.drawable.res_new);
            } else if (item.tagFeature == 3) {
                helper.setImageResource(R.id.iv_tag_feature, R.drawable.res_like);
            }
            helper.setVisible(R.id.iv_tag_feature, true);
        } else {
            helper.setGone(R.id.iv_tag_feature, true);
        }
    }
}
