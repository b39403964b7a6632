/*
 * Shows notification resources as a fixed-size grid of previews, using a local file when one
 * exists and the remote guide image otherwise. The tapped model is passed to an
 * OnNotifyGridClickListener. Cell size comes from setItemSize and is applied only when a holder is
 * created, and showAds hides the ad badge once per holder, so both must be settled before the grid
 * is first laid out. Wallpaper models with wallpaperType 1 also show a type icon.
 */
package com.bp.launcher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.model.NotifyResModel;
import com.bp.model.WallpaperModel;
import com.bp.util.ImageLoader;
import com.bp.widget.RoundImageView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class NotifyGridAdapter extends RecyclerView.Adapter<NotifyGridAdapter.NotifyGridViewHolder> {

    private OnNotifyGridClickListener clickListener;

    /**
     * Fixed at construction; holders read it only when they are created.
     */
    private boolean showAds;
    /**
     * setItems copies into this list and never replaces it.
     */
    private List<NotifyResModel> items = new ArrayList<>();
    private int itemWidth;
    private int itemHeight;

    public int getItemWidth(){
        return itemWidth;
    }

    public NotifyGridAdapter(boolean showAd) {
        this.showAds = showAd;
    }

    @Override
    public void onBindViewHolder(@NonNull NotifyGridViewHolder holder, int position) {
        final NotifyResModel resModel = items.get(position);
        // Null entries in the list are allowed and bind nothing.
        if (resModel == null)
            return;
        if (resModel instanceof WallpaperModel) {
            // Only wallpapers of type 1 show the type icon. Every other branch hides it explicitly
            // so that recycled rows don't keep it.
            if (((WallpaperModel) resModel).wallpaperType == 1) {
                holder.typeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        // Any exception while resolving the file or starting the load is printed, and the row gets
        // no new image.
        try {
            File file = resModel.getLocalFile();
            if (file != null && file.exists()) {
                Glide.with(BpApplication.getContext()).load("file://" + file.getAbsolutePath()).into(holder.previewView);
            } else
                ImageLoader.loadBackground(holder.previewView, resModel.getGuidePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onItemClick(resModel);
            }
        });
    }

    @NonNull
    @Override
    public NotifyGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_gride, parent, false);
        NotifyGridViewHolder viewHolder = new NotifyGridViewHolder(itemView);
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        // Uses whatever setItemSize last stored; before that call, both width and height are 0.
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        viewHolder.itemView.setLayoutParams(layoutParams);
        return viewHolder;
    }

    /**
     * Null is ignored, but an empty list clears the grid.
     */
    public void setItems(List<NotifyResModel> items) {
        if (items == null)
            return;

        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    public void setClickListener(OnNotifyGridClickListener listener) {
        this.clickListener = listener;
    }

    class NotifyGridViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView previewView;
        public ImageView adBadge;
        public ImageView typeIcon;

        public NotifyGridViewHolder(@NonNull View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.iv_preview);
            adBadge = itemView.findViewById(R.id.iv_ad);
            typeIcon = itemView.findViewById(R.id.iv_wallpaper_type);
            // Decided once per holder; the badge is not touched again on bind.
            if (!showAds)
                adBadge.setVisibility(View.GONE);
        }
    }

    public interface OnNotifyGridClickListener {
        void onItemClick(NotifyResModel resModel);
    }
}
