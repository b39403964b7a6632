/*
 * Binds folder items into grid cells, building a fresh app icon view on every bind with an
 * enlarged icon, a white label and click and long-click handlers. Long clicks go to one optional
 * listener and then force a full rebind. Cells whose item is not found in the desktop layout stay
 * empty.
 */
package com.bp.launcher.folder;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.bp.BpApplication;
import com.bp.core.config.AppConfig;
import com.bp.display.ItemSource;
import com.bp.display.UiUtils;
import com.bp.launcher.model.Item;
import com.bp.launcher.widget.AppItemView;
import com.bp.launcher.widget.FolderPopupView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import live.wallpaper.t910000536.R;

public class FolderItemAdapter extends BaseQuickAdapter<Item, BaseViewHolder> {

    private OnItemLongClickListener longClickListener;

    public FolderItemAdapter(FolderPopupView folderPopupView) {
        super(R.layout.view_folder_page_item);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Item item) {
        FrameLayout layout = (FrameLayout) holder.getView(R.id.fl_item);
        // Recycled holders still contain the previous icon view, so it is removed before the new
        // one is added.
        layout.removeAllViews();
        AppItemView.Builder builder = new AppItemView.Builder(BpApplication.getContext());
        // Icons are 1.2 times the configured size, truncated to an int; a setting of 100 gives
        // 120.
        builder.setIconSize((int) (AppConfig.getSettings().getIconSize() * 1.2));
        builder.setTextSize(UiUtils.spToPx(14.0F));
        builder.setShowLabel(AppConfig.getSettings().isDrawerShowLabel());
        builder.bindIcon(item, ItemSource.DRAWER, null);
        builder.setShowLabel(true);
        builder.setTextColor(Color.WHITE);
        builder.setItem(item);
        final View view = builder.build();
        view.setTag(item);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long click is consumed even when no listener is set. When there is one,
                // notifyDataSetChanged rebinds every cell afterwards.
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(v, item, holder.getAdapterPosition());
                    FolderItemAdapter.this.notifyDataSetChanged();
                }
                return true;
            }
        });
        // Only items that the desktop layout still finds get a view and a click handler; for other
        // items the cell stays blank.
        if (AppConfig.getDesktopLayout().findItem(item) != null) {
            view.setOnClickListener(new FolderItemClickListener(this, view, item));
            layout.addView(view);
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, Item appItemInfo, int position);
    }
}
