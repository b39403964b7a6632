/*
 * Shows a grid of emoji images and reports the tapped position to an optional listener. The list
 * passed to the constructor is held by reference, not copied, so the caller owns its contents and
 * must notify the adapter after changing it.
 */
package com.bp.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.model.EmojiType;
import com.bp.util.ImageLoader;

import java.util.List;

import live.wallpaper.t910000536.R;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {
    private List<EmojiType> emojis;
    private Context context;
    private OnEmojiClickListener clickListener;

    /**
     * types may be null; getItemCount then reports zero items.
     */
    public EmojiAdapter(Context context, List<EmojiType> types) {
        this.emojis = types;
        this.context = context;
    }

    @Override
    public void  onBindViewHolder(@NonNull EmojiViewHolder holder, final int position) {
        final EmojiType emoji = emojis.get(position);
        ImageLoader.loadRoundedImage(context, holder.iconView, emoji.resourcePath, R.drawable.emoji_default);
        // The listener is attached only if one is set at bind time. Rows bound before the listener
        // is set stay unclickable until they are rebound, so set it before the list is shown.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound, not the holder's
                    // current adapter position.
                    clickListener.onItemClick(position);
                }
            });
        }
    }

    @NonNull
    @Override
    public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji_list, parent, false);
        return new EmojiViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (emojis == null)
            return 0;
        return emojis.size();
    }

    /**
     * Takes effect only for rows bound after this call.
     */
    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.clickListener = listener;
    }

    class EmojiViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;

        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_emoji);
        }
    }

    public interface OnEmojiClickListener {
        void onItemClick(int position);
    }
}
