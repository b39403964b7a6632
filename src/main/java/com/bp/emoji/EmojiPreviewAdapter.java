/*
 * Feeds a RecyclerView list of sticker packs. Each row shows the pack name, an optional type icon,
 * the sticker count, an ADD/ADDED button and a strip of up to previewCount thumbnails spaced by
 * itemSpacing. The list can also hold one ad entry, flagged by isAd, which gets its own view type
 * and a holder filled from a Google native ad. setPacks replaces the whole list and re-inserts the
 * ad entry, while the spacing and count setters trigger no redraw, so those values take effect on
 * the next bind. User actions go to an OnPackActionListener: opening a pack from its title or
 * thumbnail strip, and adding a pack that is not yet whitelisted.
 */
package com.bp.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.model.StickerPack;
import com.bp.util.ImageLoader;
import com.bp.util.Logger;
import com.bp.widget.AdClickViewContainer;
import com.bp.widget.RoundImageView1;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class EmojiPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list of rows, including the ad entry. Callers' lists are copied into it
     * and are not kept.
     */
    private List<StickerPack> packs = new ArrayList<>();
    private Context context;
    private OnPackActionListener listener;
    /**
     * The total horizontal room each thumbnail should take, margins included. See the margin math
     * in onBindViewHolder.
     */
    private int itemSpacing;
    /**
     * The maximum number of thumbnails per row. At its default of 0, no thumbnails are drawn.
     */
    private int previewCount;

    /**
     * The ad content and its placeholder row. With adPack null, setPacks adds no ad row. With
     * nativeAd null, an ad row is left unbound.
     */
    private UnifiedNativeAd nativeAd;
    private StickerPack adPack;
    public EmojiPreviewAdapter(Context context) {
        this.context = context;
    }

    // The ad entry goes at position 3 when the list is long enough, otherwise at the end
    private void insertAdPack() {
        if (packs.size() >= 4) {
            packs.add(3, adPack);
        } else {
            packs.add(adPack);
        }
    }

    /**
     * Expects non-null data, since its size is logged first. For example, 5 packs plus an ad entry
     * give 6 rows, with the ad at index 3, and the whole list is then redrawn.
     */
    public void setPacks(List<StickerPack> data) {
        Logger.debug("emoji : adapter set datas = " + data.size());
        packs.clear();
        packs.addAll(data);
        if (adPack!=null) {
            insertAdPack();
        }
        notifyDataSetChanged();
    }

    public void setItemSpacing(int spacing) {
        itemSpacing = spacing;
    }

    public void setPreviewCount(int n) {
        previewCount = n;
    }

    public void setListener(OnPackActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the ad entry and 0 a normal pack. onCreateViewHolder must use the same two
        // values.
        return packs.get(position).isAd ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final StickerPack pack = packs.get(position);
        if (pack == null) return;

        // The holder is checked by class, matching the two holder kinds that onCreateViewHolder
        // creates.
        if (holder instanceof PackViewHolder) {
            PackViewHolder viewHolder = (PackViewHolder) holder;
            viewHolder.titleView.setText(pack.name);
            if (TextUtils.isEmpty(pack.getIconPath())) {
                viewHolder.typeIcon.setVisibility(View.GONE);
            } else {
                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadBackground(viewHolder.typeIcon, pack.getIconPath());
            }
            viewHolder.countView.setText(pack.stickers.size() + "");

            // Text and background are set in both branches, so a recycled row never keeps the
            // previous pack's ADDED state.
            if (pack.getIsWhitelisted()) {
                viewHolder.addButtonText.setText("ADDED");
                viewHolder.addButtonText.setBackground(BpApplication.getContext().getResources().getDrawable(R.drawable.button_added));
            } else {
                viewHolder.addButtonText.setText("ADD");
                viewHolder.addButtonText.setBackground(BpApplication.getContext().getResources().getDrawable(R.drawable.button_add));
            }

            viewHolder.addButtonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on a pack that is already added are ignored. The check reads the pack's
                    // state at click time, not at bind time.
                    if (pack.getIsWhitelisted()) return;
                    if (listener != null) {
                        listener.onAddClick(pack);
                    }
                }
            });

            // Recycled rows still hold the previous pack's thumbnails, so the strip is emptied
            // first. Otherwise thumbnails would pile up on each bind.
            viewHolder.previewList.removeAllViews();
            // For example, previewCount 4 with a pack of 3 stickers draws 3 thumbnails, and
            // previewCount 6 with 10 stickers draws 6.
            int count = Math.min(previewCount, pack.stickers.size());
            Logger.debug("emoji item : " + previewCount + " :: " + itemSpacing);
            for (int i = 0; i < count; i++) {
                // Inflating against previewList without attaching gives the view LinearLayout
                // params, which the cast below relies on.
                SimpleDraweeView itemView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.item_emoji_pre_list, viewHolder.previewList, false);
                itemView.setImageURI(StickerPackLoader.getStickerUri(pack.identifier, pack.stickers.get(i).imageFileName));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                // Spacing pads each thumbnail's right margin so it occupies itemSpacing in total,
                // e.g. itemSpacing 100 with margins 5 and 5 adds 90 to the right margin.
                int space = itemSpacing - layoutParams.leftMargin - layoutParams.rightMargin;
                // The last thumbnail gets no extra padding, and nothing is added when itemSpacing
                // does not exceed the margins.
                if (i != count - 1 && space > 0) {
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + space, layoutParams.bottomMargin);
                    itemView.setLayoutParams(layoutParams);
                }
                viewHolder.previewList.addView(itemView);
            }
            // The thumbnail strip and the title both open the pack. The icon and count have no
            // click handler here.
            viewHolder.previewList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPackClick(pack);
                    }
                }
            });
            viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPackClick(pack);
                    }
                }
            });
        }

        if (holder instanceof GoogleAdHolder) {
            GoogleAdHolder viewHolder = (GoogleAdHolder) holder;
            if (nativeAd != null) {
                viewHolder.bindNativeAd(nativeAd);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType 1 comes from getItemViewType for the ad entry. Any other value builds a normal
        // pack row.
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_emoji_list_ad, viewGroup, false);
            return new GoogleAdHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_emoji_list_new, viewGroup, false);
            return new PackViewHolder(view);
        }
    }

    class PackViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView typeIcon;
        TextView countView;
        TextView addButtonText;
        LinearLayout previewList;

        public PackViewHolder(@NonNull View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.emoji_type_icon);
            titleView = itemView.findViewById(R.id.sticker_pack_title);
            countView = itemView.findViewById(R.id.emoji_num);
            addButtonText = itemView.findViewById(R.id.emoji_add_btn_text);
            previewList = itemView.findViewById(R.id.emoji_preview_list);
        }

    }

    public interface OnPackActionListener {
        void onPackClick(StickerPack pack);

        void onAddClick(StickerPack pack);
    }

    public class GoogleAdHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        RoundImageView1 iconView;
        TextView callText;
        AdClickViewContainer clickContainer;
        TextView titleView;
        TextView sponsoredLabel;
        View ctaView;
        MediaView mediaView;
        UnifiedNativeAdView adView;
        /**
         * The row root must be a RelativeLayout and the ad layout root a UnifiedNativeAdView.
         * Inflating against the container without attaching gives RelativeLayout params, which
         * bindNativeAd later casts and adjusts.
         */
        public GoogleAdHolder(@NonNull View itemView) {
            super(itemView);
            this.container = (RelativeLayout) itemView;
            adView = (UnifiedNativeAdView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_google_native_ad_small2, container, false);
            iconView = adView.findViewById(R.id.native_ad_icon);
            clickContainer = adView.findViewById(R.id.con_ad_home);
            titleView = adView.findViewById(R.id.native_ad_title);
            sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            ctaView = adView.findViewById(R.id.native_ad_call_to_action);
            callText = adView.findViewById(R.id.native_ad_call_text);
            mediaView = adView.findViewById(R.id.native_ad_media);
            // Media images are stretched to fill the media view exactly, ignoring their aspect
            // ratio.
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
        }

        /**
         * Fills the ad's views, registers them with the click container, hands them to the ad
         * view, then puts the ad view into the row.
         */
        public void bindNativeAd(UnifiedNativeAd nativeAd) {
            if (nativeAd.getIcon() != null) {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            } else {
                iconView.setImageResource(R.drawable.bpic_google_nativead_default_icon);
            }

            titleView.setText(nativeAd.getHeadline());
            sponsoredLabel.setText(nativeAd.getAdvertiser());
            String callToAction = nativeAd.getCallToAction();
            // The call-to-action view is shown and registered only when the ad supplies text.
            // Otherwise it keeps the visibility set in the layout.
            if (!TextUtils.isEmpty(callToAction)) {
                ctaView.setVisibility(View.VISIBLE);
                callText.setText(callToAction);
                clickContainer.addClickView(ctaView);
            }


            clickContainer.addClickView(iconView);
            clickContainer.addClickView(titleView);
            clickContainer.addClickView(sponsoredLabel);
            clickContainer.addClickView(mediaView);

            adView.setMediaView(mediaView);
            adView.setCallToActionView(clickContainer);
            // setNativeAd comes after the media and call-to-action views are assigned, so the ad
            // view registers them together with the ad.
            adView.setNativeAd(nativeAd);


            // The same adView is reused on every rebind, and a view can have only one parent.
            // Clearing the container first keeps addView from throwing.
            container.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            // Every side gets the same R.dimen.dp_10 margin, read from the application context.
            layoutParams.topMargin = BpApplication.getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
            layoutParams.bottomMargin = BpApplication.getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
            layoutParams.leftMargin = BpApplication.getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
            layoutParams.rightMargin = BpApplication.getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
            adView.setLayoutParams(layoutParams);
            container.addView(adView);

        }
    }
}
