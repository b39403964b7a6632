/*
 * Shows a list of image files as icons, loading each File through Glide straight into the row's
 * ImageView. The adapter holds the caller's list directly and has no setter, so its contents
 * change only if the caller edits that list and notifies.
 */
package com.bp.launcher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

import live.wallpaper.t910000536.R;

public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {

    List<File> files;
    public IconAdapter(List<File> files) {
        this.files = files;
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        // Uses the application context, so the load is not tied to the hosting activity's
        // lifecycle.
        Glide.with(BpApplication.getContext())
                .load(files.get(position))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.iconView);
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_iv, parent, false);
        return new IconViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // files must be non-null, since the count is read straight from it.
        return files.size();
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon_item);
        }
    }
}
