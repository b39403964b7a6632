/*
 * Displays ResMode entries as a two-column grid of rounded previews with titles. The context given
 * at construction inflates every item, and each new holder's width is fixed once from the parent's
 * width at that moment. Taps and long presses go to an optional ResListener, which is attached at
 * bind time only when it is set.
 */
package com.bp.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.display.UiUtils;
import com.bp.model.ResMode;
import com.bp.util.ImageLoader;
import com.bp.util.Logger;
import com.bp.widget.RoundImageView1;

import java.util.List;

import live.wallpaper.t910000536.R;

public class RVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<ResMode> resList;
    private ResListener listener;

    public RVAdapter(Context context, List<ResMode> resList) {
        this.context = context;
        // Held by reference and must be non-null, since getItemCount calls size on it directly.
        this.resList = resList;
    }

    // two columns sharing the parent width minus a gap given in dp
    private int calculateItemWidth(int parentWidth,int gapDp){
        // Example: a parent 1080 px wide and a 7 dp gap that converts to 21 px give (1080 - 21) /
        // 2 = 529 px; integer division drops the odd pixel.
        return (parentWidth - UiUtils.dpToPx(gapDp)) / 2;
    }

    public void setListener(ResListener listener) {
        this.listener = listener;
    }

    public interface ResListener{
        void onItemClick(View view, ResMode resMode);
        void onItemLongClick(View view, ResMode resMode);
    }
    /**
     * Returns Object, so callers cast to ResMode; a position out of range throws.
     */
    public Object getItem(int position){
        return resList.get(position);
    }
    @Override
    public int getItemCount() {
        return resList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResMode resMode = resList.get(position);
        if (holder instanceof ResViewHolder){
            Logger.debug("item width : position = " + position + "  width = " + holder.itemView.getWidth());

            ((ResViewHolder)holder).imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ((ResViewHolder)holder).imageView.setImageBitmap(null);

            ImageLoader.loadBackground(((ResViewHolder) holder).imageView, resMode.previewPathLarge);
            ((ResViewHolder)holder).titleView.setText(resMode.title);

            // When no listener is set, a recycled holder keeps any click handlers it was given in
            // earlier binds.
            if (listener != null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, resMode);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onItemLongClick(v, resMode);
                        // The long press is consumed, so no click follows when the finger lifts.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_res_list_new,parent,false);
        RecyclerView.ViewHolder viewHolder = new ResViewHolder(view);
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        Logger.debug("wallpaper divider : pw : " + parent.getWidth());
        // The width comes from the parent when the holder is created; a parent not yet laid out
        // reports width 0.
        lp.width = calculateItemWidth(parent.getWidth(), 7);
        Logger.debug("wallpaper divider : w : " + lp.width);
        viewHolder.itemView.setLayoutParams(lp);
        return viewHolder;
    }

    class ResViewHolder extends RecyclerView.ViewHolder{

        RoundImageView1 imageView;
        TextView titleView;
        public ResViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.res_iv_image);
            titleView = itemView.findViewById(R.id.res_title);

        }
    }
}
