/*
 * Shows a row of app icons from QuicAppModle entries and reports tap and long-press positions to
 * one QuickAppListener. setApps copies entries into the adapter's own list and refreshes all rows.
 * setIconSize should be called before any view is created, because onCreateViewHolder reads
 * iconSize for the item width and onBindViewHolder passes it for icon scaling.
 */
package com.bp.launcher.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.model.QuicAppModle;
import com.bp.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class QuickAppAdapter extends RecyclerView.Adapter<QuickAppAdapter.AppViewHolder>{
    /**
     * The adapter owns this list; setApps copies into it, so later changes to the caller's list
     * have no effect here.
     */
    private List<QuicAppModle> apps = new ArrayList<>();
    private int iconSize;
    private QuickAppListener listener;
    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_quick, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // If iconSize is still 0, each item view is given a width of 0 pixels.
        params.width = iconSize;
        view.setLayoutParams(params);
        return new AppViewHolder(view);
    }
    public void setApps(List<QuicAppModle> apps){
        // Null or empty input is ignored and the current icons stay, so setApps cannot clear the
        // list.
        if (apps == null || apps.size() == 0){
            return;
        }
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }
    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, final int position) {
        if (apps.size() == 0){
            return;
        }

        QuicAppModle quicAppModle = apps.get(position);
        // An entry with no app keeps its slot but hides the icon; visibility is set both ways
        // because holders are recycled.
        if (quicAppModle.app == null){
            holder.iconView.setVisibility(View.GONE);
        }else{
            holder.iconView.setVisibility(View.VISIBLE);
            Drawable drawable = quicAppModle.app.getIcon();
            // Only BitmapDrawable icons go through BitmapUtils.scaleBitmap and are wrapped in a
            // new BitmapDrawable; any other drawable is shown as getIcon returned it.
            if (drawable instanceof BitmapDrawable){
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                bitmap = BitmapUtils.scaleBitmap(bitmap, iconSize, iconSize);
                drawable = new BitmapDrawable(bitmap);
            }
            holder.iconView.setImageDrawable(drawable);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // The listener receives the position this row had when it was bound.
                    listener.onItemClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null){
                    listener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
    class AppViewHolder extends RecyclerView.ViewHolder{
        public ImageView iconView;
        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_app_icon);
        }
    }
    public interface QuickAppListener{
        void onItemClick(int position);
        void onItemLongClick(int position);
    }
    public void setListener(QuickAppListener listener) {
        this.listener = listener;
    }
}
