/*
 * Grid adapter for the bottom sheet: each cell shows a ClassifyModel's name as its label and loads
 * its icon URL through ImageLoader. Clicks are handled by the listener that the owning sheet view
 * sets.
 */
package com.bp.launcher.folder;

import android.widget.ImageView;

import com.bp.model.ClassifyModel;
import com.bp.util.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import live.wallpaper.t910000536.R;

public class MoreItemAdapter extends BaseQuickAdapter<ClassifyModel, BaseViewHolder> {

    public MoreItemAdapter() {
        super(R.layout.view_folder_more_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, ClassifyModel classifyModel) {
        holder.setText(R.id.tv_app_label, classifyModel.name);
        ImageLoader.loadListItem((ImageView) holder.getView(R.id.iv_app_icon), classifyModel.iconUrl);
    }
}
