/*
 * Shows notification resources as a list of preview images, using a local file when one exists and
 * the remote guide image otherwise. The tapped model is passed to an OnNotifyListClickListener.
 * setItems copies into the adapter's own list and rebinds everything. setItemSize stores only a
 * width, which getItemWidth returns and which this adapter does not apply to its rows.
 */
package com.bp.launcher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.model.NotifyResModel;
import com.bp.util.ImageLoader;
import com.bp.widget.RoundImageView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class NotifyListAdapter extends RecyclerView.Adapter<NotifyListAdapter.NotifyListViewHolder> {

    private OnNotifyListClickListener clickListener;

    private List<NotifyResModel> items = new ArrayList<>();
    /**
     * Only read back through getItemWidth.
     */
    private int itemWidth;

    public int getItemWidth(){
        return itemWidth;
    }

    @Override
    public void onBindViewHolder(@NonNull NotifyListViewHolder holder, int position) {
        // Returns early instead of indexing into an empty list.
        if (items.size() == 0)
            return;
        final NotifyResModel resModel = items.get(position);
        File file = resModel.getLocalFile();
        if (file != null && file.exists()) {
            Glide.with(BpApplication.getContext()).load("file://" + file.getAbsolutePath()).into(holder.previewView);
        } else {
            // The remote guide image goes through the list-item loader, not the background loader
            // the grid adapter uses.
            ImageLoader.loadListItem(holder.previewView, resModel.getGuidePath());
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
    public NotifyListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_list, parent, false);
        return new NotifyListViewHolder(itemView);
    }

    /**
     * Null is ignored, but an empty list clears the rows.
     */
    public void setItems(List<NotifyResModel> items) {
        if (items == null)
            return;

        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * height is accepted but not stored.
     */
    public void setItemSize(int width, int height) {
        this.itemWidth = width;
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    public void setClickListener(OnNotifyListClickListener listener) {
        this.clickListener = listener;
    }

    class NotifyListViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView previewView;

        public NotifyListViewHolder(@NonNull View itemView) {
            super(itemView);
            // The row's root view is the RoundImageView itself, so item_notify_list must have one
            // as its root, or this cast throws.
            previewView = (RoundImageView) itemView;
        }
    }

    public interface OnNotifyListClickListener {
        void onItemClick(NotifyResModel resModel);
    }
}
