/*
 * Shows a list of PullDownModel entries where each entry is either a normal item (title, label,
 * cached preview image and an optional wallpaper-type icon) or a Google native ad. getItemViewType
 * turns the model's isGoogleAd flag into 1 or 2. onCreateViewHolder inflates the layout for that
 * number, and onBindViewHolder casts the holder back by the same number, so all three must stay in
 * step. Taps on normal items go to one optional PullDownItemClickListener, while ad rows take
 * clicks through their own ad view.
 */
package com.bp.launcher.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.display.TypeLabels;
import com.bp.model.PullDownModel;
import com.bp.util.ImageLoader;
import com.bp.widget.AdClickViewContainer;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

import live.wallpaper.t910000536.R;

public class PullDownAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Held by reference, not copied, so the caller's later changes show only after the adapter is
     * notified.
     */
    private List<PullDownModel> models;
    private PullDownItemClickListener itemClickListener;
    public PullDownAdapter(List<PullDownModel> models) {
        this.models = models;
    }
    public void setOnItemClickListener(PullDownItemClickListener listener){
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; getItemViewType and onBindViewHolder index into it directly
        // and are only reached for positions below this count.
        return models == null ? 0 : models.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 2 selects the ad layout and AdViewHolder, and 1 selects the normal layout and
        // ItemViewHolder; onCreateViewHolder and onBindViewHolder test these same values.
        if (models.get(position).isGoogleAd){
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PullDownModel model = models.get(position);
        if (getItemViewType(position) == 1){
            // Type 1 shows the wallpaper-type icon and any other type hides it; both branches are
            // needed because a recycled holder keeps its earlier visibility.
            if (model.type == 1){
                ((ItemViewHolder)holder).wallpaperTypeView.setVisibility(View.VISIBLE);
            }else{
                ((ItemViewHolder)holder).wallpaperTypeView.setVisibility(View.GONE);
            }
            ((ItemViewHolder)holder).titleView.setText(model.title);
            // A non-empty label wins and is trimmed, so " Live " shows "Live"; otherwise type
            // indexes TypeLabels.labels, so type must be a valid index into that array.
            if (!TextUtils.isEmpty(model.label)){
                ((ItemViewHolder)holder).typeView.setText(model.label.trim());
            }else{
                ((ItemViewHolder)holder).typeView.setText(TypeLabels.labels[model.type]);
            }

            ImageLoader.loadCachedImage(((ItemViewHolder)holder).previewView,model.previewPath);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still takes
                    // effect.
                    if (itemClickListener != null){
                        itemClickListener.onItemClick(model);
                    }
                }
            });
        }else if (getItemViewType(position) == 2){
            // An ad row whose googleAd is null is not bound here and keeps whatever the holder
            // last showed.
            if (model.googleAd!= null){
                ((AdViewHolder)holder).bindAd(model.googleAd);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any viewType other than 1 gets the ad layout and AdViewHolder.
        if (viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulldown_normal,parent,false);
            return new ItemViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulldown_google_ad,parent,false);
            return new AdViewHolder(view);
        }
    }

    public interface PullDownItemClickListener{
        void onItemClick(PullDownModel model);
    }
    private class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        ImageView previewView;
        TextView typeView;
        ImageView wallpaperTypeView;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            previewView = itemView.findViewById(R.id.iv_preview);
            typeView = itemView.findViewById(R.id.tv_type);
            wallpaperTypeView = itemView.findViewById(R.id.iv_wallpaper_type);
        }
    }
    private class AdViewHolder extends RecyclerView.ViewHolder{
        UnifiedNativeAdView adView;
        AdClickViewContainer clickContainer;
        RelativeLayout container;
        //header
        ImageView iconView;
        TextView titleView;
        TextView sponsoredLabel;
        MediaView mediaView;
        View ctaView;
        TextView ctaTextView;
        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView;
            // The native ad view is inflated with attachToRoot false and joins container only in
            // bindAd; container is the row's root view cast to RelativeLayout.
            adView = (UnifiedNativeAdView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_google_native_ad_mid1,container,false);
            clickContainer = adView.findViewById(R.id.rl_ad_home);
            iconView = adView.findViewById(R.id.native_ad_icon);
            titleView = adView.findViewById(R.id.native_ad_title);
            sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            ctaView = adView.findViewById(R.id.native_ad_call_to_action);
            ctaTextView = adView.findViewById(R.id.native_ad_call_text);
            //media
            mediaView = adView.findViewById(R.id.native_ad_media);
            // FIT_XY stretches the ad media to fill the MediaView box without keeping its aspect
            // ratio.
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
        }
        public void bindAd(UnifiedNativeAd nativeAd){
            // When the ad has no icon, a bundled default drawable is shown so a recycled row does
            // not keep an older icon.
            if (nativeAd.getIcon()!= null){
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }else {
                iconView.setImageResource(R.drawable.bpic_google_nativead_default_icon);
            }
            // Title, sponsored label and call-to-action text come from the ad's headline, advertiser and
            // call-to-action.
            titleView.setText(nativeAd.getHeadline());
            sponsoredLabel.setText(nativeAd.getAdvertiser());
            String cta = nativeAd.getCallToAction();
            // An empty call-to-action hides ctaView.
            if (!TextUtils.isEmpty(cta)){
                ctaView.setVisibility(View.VISIBLE);
                ctaTextView.setText(cta);
            } else {
                ctaView.setVisibility(View.GONE);
            }
            adView.setMediaView(mediaView);
            //setClickView
            clickContainer.addClickView(iconView);
            clickContainer.addClickView(titleView);
            clickContainer.addClickView(sponsoredLabel);
            clickContainer.addClickView(ctaView);
            clickContainer.addClickView(mediaView);

            adView.setCallToActionView(clickContainer);
            // The media view and call-to-action view are assigned before setNativeAd, so they are
            // in place when the ad view receives the ad.
            adView.setNativeAd(nativeAd);

            // Clearing first keeps a rebound holder from adding the same adView a second time.
            container.removeAllViews();
            container.addView(adView);
        }
    }
}
