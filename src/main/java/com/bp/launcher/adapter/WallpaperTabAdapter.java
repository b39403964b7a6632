/*
 * Shows WallpaperType tabs, each with a name and a circular logo loaded from the type's icon, and
 * reports taps and long presses to an optional WallpaperTypeListener. Each item has a blank
 * placeholder view. It is hidden on every bind and shown again only at the last position, so it
 * appears only after the final tab.
 */
package com.bp.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.model.WallpaperType;
import com.bp.util.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import live.wallpaper.t910000536.R;

public class WallpaperTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    /**
     * Held by reference and must be non-null, since getItemCount calls size directly.
     */
    private ArrayList<WallpaperType> types;
    private WallpaperTypeListener listener;
    public WallpaperTabAdapter(Context context, ArrayList<WallpaperType> types) {
        this.context = context;
        this.types = types;
    }

    public void setListener(WallpaperTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WallpaperType type = types.get(position);
        if (holder instanceof WallpaperTypeViewHolder){
            WallpaperTypeViewHolder itemHolder = (WallpaperTypeViewHolder) holder;
            itemHolder.nameView.setText(type.name);
            // Hidden first on every bind so that a recycled holder last used at the end does not
            // keep showing the placeholder.
            itemHolder.placeholderView.setVisibility(View.GONE);
            ImageLoader.loadBackground(itemHolder.logoView,types.get(position).icon);
            if (listener != null) {
                // Listeners attach to containerView, not the whole item view, so only taps inside
                // that container reach the listener.
                itemHolder.containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, type);
                    }
                });
                itemHolder.containerView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onItemLongClick(v, type);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
            // With five types, only position 4 shows the placeholder; an item bound as last keeps
            // it until it is bound again.
            if (position == getItemCount() - 1){
                itemHolder.placeholderView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wallpaper_type,parent,false);
        return new WallpaperTypeViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so one layout and holder serve every tab.
        return 0;
    }

    public interface WallpaperTypeListener{
        void onItemClick(View view, WallpaperType type);
        void onItemLongClick(View view, WallpaperType type);
    }
    class WallpaperTypeViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        CircleImageView logoView;
        LinearLayout containerView;
        View placeholderView;

        public WallpaperTypeViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_wallpaper_type);
            logoView = itemView.findViewById(R.id.iv_wallpaper_type_logo);
            containerView = itemView.findViewById(R.id.rl_wallpapertype_item);
            placeholderView = itemView.findViewById(R.id.blank_placeholder);
        }
    }
}
