/*
 * Feeds a RecyclerView with one cell per sticker of a single StickerPack. Each cell shows the
 * image at the URI that StickerPackLoader builds from the pack identifier and the sticker's image
 * file name. Taps are passed on as adapter positions to an optional OnItemClickListener, which is
 * read at tap time, so it can be set after binding.
 */
package com.bp.emoji;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.model.StickerPack;
import com.facebook.drawee.view.SimpleDraweeView;

import live.wallpaper.t910000536.R;

public class EmojiDetailAdapter extends RecyclerView.Adapter<EmojiDetailAdapter.EmojiDetailViewHolder> {

    private StickerPack stickerPack;
    private OnItemClickListener listener;

    public EmojiDetailAdapter(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    @Override
    public void onBindViewHolder(@NonNull final EmojiDetailViewHolder holder, final int position) {
        // Positions map one to one onto stickerPack.stickers, so position 0 is the first sticker
        // of the pack.
        Uri uri = StickerPackLoader.getStickerUri(stickerPack.identifier, stickerPack.stickers.get(position).imageFileName);
        holder.imageView.setImageURI(uri);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reports the position captured at bind time, which is the sticker's index in
                    // the pack.
                    listener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public EmojiDetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_emoji_pre_list, viewGroup, false);
        return new EmojiDetailViewHolder(view);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null pack gives an empty list, so RecyclerView never calls onBindViewHolder without a
        // pack.
        return stickerPack == null ? 0 : stickerPack.stickers.size();
    }

    class EmojiDetailViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageView;

        public EmojiDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root of the inflated item layout must itself be a SimpleDraweeView, or this cast
            // throws ClassCastException.
            this.imageView = (SimpleDraweeView) itemView;
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
