/*
 * Displays wallpaper previews in a grid, with a live badge for wallpaperType 1, and works in one
 * of two modes chosen by selectMode. In normal mode, taps and long presses go to an optional
 * WallpaperListener. In select mode each item shows a checkbox: a tap toggles it and records the
 * position in selectIndex, and a checked-change listener keeps at most one box checked by
 * unchecking the one held in selectedCheckBoxes. Preview size is fixed when a holder is created,
 * from itemWidth and a constant ratio.
 */
package com.bp.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.model.WallpaperModel;
import com.bp.util.ImageLoader;
import com.bp.util.Logger;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<WallpaperModel> wallpapers;
    private int itemWidth;
    private WallpaperListener listener;
    /**
     * When true, binding shows checkboxes and tracks selection through selectIndex and
     * selectedCheckBoxes; when false, neither is touched.
     */
    private boolean selectMode;
    /**
     * Holds at most one CheckBox, the one currently checked, so the next check can uncheck it.
     */
    private ArrayList<CheckBox> selectedCheckBoxes;
    /**
     * Position of the selected item, or -1 after the selected item is tapped again; binding checks
     * a box only where the position equals this.
     */
    private int selectIndex;

    public WallpaperAdapter(Context context, List<WallpaperModel> wallpapers, int itemWidth, boolean selectMode) {
        this.context = context;
        this.wallpapers = wallpapers;
        this.itemWidth = itemWidth;
        this.selectMode = selectMode;
        this.selectedCheckBoxes = new ArrayList<>();
    }

    public void setListener(WallpaperListener listener) {
        this.listener = listener;
    }

    public interface WallpaperListener{
        void onItemClick(View view, WallpaperModel wallpaper);
        void onItemLongClick(View view, WallpaperModel wallpaper);
    }
    /**
     * Returns Object; getItemViewType casts it back to WallpaperModel.
     */
    public Object getItem(int possition){
        return wallpapers.get(possition);
    }
    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public int getItemViewType(int position) {
        WallpaperModel wallpaper = (WallpaperModel) getItem(position);
        // Every position has view type 0, so one layout and one holder class serve all items.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WallpaperModel wallpaper = wallpapers.get(position);
        if (holder instanceof WallpaperViewHolder){
            final WallpaperViewHolder itemHolder = (WallpaperViewHolder) holder;
            itemHolder.previewView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Holders are recycled, so the old bitmap is cleared and the live badge hidden before
            // the mode branch sets them again.
            itemHolder.previewView.setImageBitmap(null);
            itemHolder.liveBadge.setVisibility(View.GONE);
            if (selectMode) {
                // In select mode a live wallpaper loads its previewGif through the context, and
                // any other type loads larPrePath.
                if (wallpaper.wallpaperType == 1) {
                    itemHolder.liveBadge.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(context, itemHolder.previewView, wallpaper.previewGif);
                } else {
                    ImageLoader.loadBackground(itemHolder.previewView, wallpaper.larPrePath);
                    itemHolder.liveBadge.setVisibility(View.GONE);
                }
                itemHolder.checkBox.setVisibility(View.VISIBLE);
                // The checkbox itself does not take taps, so only a tap on the item toggles it,
                // which keeps selectIndex in step with the box.
                itemHolder.checkBox.setClickable(false);
                Logger.debug("position = " + position);
                // Rebinding restores the check mark from selectIndex; with selectIndex 3, only the
                // item at position 3 is checked.
                if(position == selectIndex){
                    Logger.debug("position = " + position + "  selectIndex = " + selectIndex);
                    itemHolder.checkBox.setChecked(true);
                }else {
                    Logger.debug("position = " + position + "  selectIndex = " + selectIndex);
                    itemHolder.checkBox.setChecked(false);
                }
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling fires the checked-change listener set below, which unchecks any
                        // box checked before this one.
                        itemHolder.checkBox.setChecked(!itemHolder.checkBox.isChecked());
                        if(itemHolder.checkBox.isChecked()){
                            selectIndex = position;
                        }else {
                            selectIndex = -1;
                        }
                    }
                });
                itemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // only one checkbox stays checked at a time
                        if (isChecked){
                            // Example: box A is checked and stored; checking box B removes A and
                            // unchecks it, which re-enters this listener for A, finds A no longer
                            // stored and does nothing, and then B is stored.
                            if (selectedCheckBoxes.size() == 1){
                                CheckBox checkBox = selectedCheckBoxes.remove(0);
                                checkBox.setChecked(false);
                            }
                            selectedCheckBoxes.add(itemHolder.checkBox);
                        }else{
                            // Unchecking the box that is stored empties the list.
                            if (selectedCheckBoxes.contains(itemHolder.checkBox)){
                                selectedCheckBoxes.remove(0);
                            }
                        }
                    }
                });
            }else {
                // Normal mode always loads larPrePath, whatever the wallpaper type.
                ImageLoader.loadBackground(itemHolder.previewView, wallpaper.larPrePath);
                if (wallpaper.wallpaperType == 1) {
                    itemHolder.liveBadge.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.liveBadge.setVisibility(View.GONE);
                }

                // With no listener set, normal mode attaches no click handlers.
                if (listener != null) {
                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(v, wallpaper);
                        }
                    });
                    itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            listener.onItemLongClick(v, wallpaper);
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });
                }
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wallpaper_item,parent,false);
        WallpaperViewHolder viewHolder = new WallpaperViewHolder(view);
        ViewGroup.LayoutParams lp = viewHolder.previewView.getLayoutParams();
        // preview height follows a fixed width-to-height ratio
        int h = (int) (itemWidth / 0.5767543859649124);
        Logger.debug("wallpaper itemWidth = " +itemWidth+" height = " + h);
        // Only previewView is sized here; the item root keeps the size set in its layout.
        lp.width = itemWidth;
        lp.height = h;
        viewHolder.previewView.setLayoutParams(lp);
        return viewHolder;
    }

    class WallpaperViewHolder extends RecyclerView.ViewHolder{
        ImageView previewView;
        ImageView liveBadge;
        ImageView hotBadge;
        CheckBox checkBox;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.iv_home_wallpaper);
            liveBadge = itemView.findViewById(R.id.iv_live);
            hotBadge = itemView.findViewById(R.id.iv_hot);
            checkBox = itemView.findViewById(R.id.cb_wallpaper);
        }
    }
}
