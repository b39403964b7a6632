/*
 * Shows a list of ClassifyModel entries in a RecyclerView, where each entry is either a category
 * card or a native Google ad. getItemViewType maps the model's isAd flag to view type 1 (ad) or 0
 * (category), and onCreateViewHolder builds the matching holder for that type. A category card
 * shows the model's name and preview image, and a click reports its pkgName to the listener. An ad
 * card hands the model's UnifiedNativeAd to GoogleAdHolder.bindNativeAd. Call setItemWidth before
 * the list first lays out, because the width is applied only when a category holder is created.
 */
package com.bp.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.model.ClassifyModel;
import com.bp.util.ImageLoader;
import com.bp.util.Logger;
import com.bp.widget.AdClickViewContainer;
import com.bp.widget.RoundImageView;
import com.bp.widget.RoundImageView1;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class ClassifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter owns this list and refills it from the argument in setModels, so later changes
     * to the caller's list do not show here.
     */
    private List<ClassifyModel> models = new ArrayList<>();
    /**
     * Public and also set through setListener; it is read at click time, so a listener set after
     * binding still gets clicks.
     */
    public OnClassifySelectListener listener;
    /**
     * Defaults to 0; holders created before setItemWidth is called get a zero-size image.
     */
    private int itemWidth;

    public ClassifyAdapter(Context context) {
    }

    public void setModels(List<ClassifyModel> models) {
        // Null or empty input is ignored and the current items stay, so this method can never
        // clear the list.
        if (models == null || models.size() <= 0) {
            return;
        }
        this.models.clear();
        this.models.addAll(models);
        notifyDataSetChanged();
    }

    public void setListener(OnClassifySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the only ad type; onCreateViewHolder treats every non-zero type as an ad.
        if (models.get(position).isAd) return 1;
        else return 0;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ClassifyModel model = models.get(position);
        // A null entry skips binding, so a recycled holder keeps whatever it showed before.
        if (model == null) return;


        if(holder instanceof ClassifyHolder) {
            ((ClassifyHolder) holder).nameView.setText(model.name);
            ImageLoader.loadListItem(((ClassifyHolder) holder).imageView, model.preUrl);

            // A new listener is set on each bind and captures this model, so the click reports the
            // pkgName of the item last bound to the holder.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClassifySelected(model.pkgName);
                    }
                }
            });
        }
        else if (holder instanceof GoogleAdHolder) {
            final UnifiedNativeAd nativeAd = model.nativeAd;
            // An ad entry without a loaded ad is left unbound, keeping any ad from an earlier bind
            // of a recycled holder.
            if (nativeAd != null) {
                ((GoogleAdHolder) holder).bindNativeAd(nativeAd);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 gives a category card; any other type falls through to the ad layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.w_item_classify_list, parent, false);
            ClassifyHolder classifyHolder=new ClassifyHolder(view);
            ViewGroup.LayoutParams layoutParams = classifyHolder.imageView.getLayoutParams();
            Logger.debug("ClassifyAdapter width = "+itemWidth);
            // The image is sized once here, at creation, with height derived from width; for
            // example, itemWidth 409 gives (int) (409 / 2.044) = 200.
            layoutParams.height = (int) (itemWidth / 2.044f);
            layoutParams.width = itemWidth;
            classifyHolder.imageView.setLayoutParams(layoutParams);
            return classifyHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.w_more_item_ad, parent, false);
            holder = new GoogleAdHolder(view);
        }
        return holder;
    }

    private class ClassifyHolder extends RecyclerView.ViewHolder {
        private final RoundImageView imageView;
        private final TextView nameView;

        public ClassifyHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.classify_type_image);
            nameView = view.findViewById(R.id.classify_type_name);
        }

    }

    public interface OnClassifySelectListener {
        void onClassifySelected(String packageName);
    }

    /**
     * The ad view is inflated once per holder and is attached to adContainer only in bindNativeAd,
     * so an unbound holder shows the bare layout.
     */
    public class GoogleAdHolder extends RecyclerView.ViewHolder {
        UnifiedNativeAdView adView;
        FrameLayout adContainer;
        AdClickViewContainer clickContainer;
        RoundImageView1 iconView;
        TextView titleView;
        TextView sponsoredLabel;
        View callToActionView;
        TextView callText;
        MediaView mediaView;

        public GoogleAdHolder(@NonNull View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.fl_natvie_ad);
            // Inflated with adContainer as parent only for layout params; attachToRoot is false
            // because bindNativeAd adds the view itself.
            adView = (UnifiedNativeAdView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.w_item_more_google_ad, adContainer, false);

            clickContainer = adView.findViewById(R.id.rl_ad_home);
            iconView = adView.findViewById(R.id.native_ad_icon);
            titleView = adView.findViewById(R.id.native_ad_title);
            sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            callToActionView = adView.findViewById(R.id.native_ad_call_to_action);
            callText = adView.findViewById(R.id.native_ad_call_text);
            mediaView = adView.findViewById(R.id.native_ad_media);
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
        }

        /**
         * Fills the asset views from the ad and falls back to a bundled icon when the ad has none.
         * The call-to-action view is hidden when the ad has no button text. Every asset view is
         * registered with clickContainer, which is then set as the ad's call-to-action view.
         */
        public void bindNativeAd(UnifiedNativeAd nativeAd) {

            if (nativeAd.getIcon() != null) {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            } else {
                iconView.setImageResource(R.drawable.bpic_google_nativead_default_icon);
            }
            titleView.setText(nativeAd.getHeadline());
            sponsoredLabel.setText(nativeAd.getAdvertiser());
            String buttonText=nativeAd.getCallToAction();
            if(!TextUtils.isEmpty(buttonText)){
                callToActionView.setVisibility(View.VISIBLE);
                callText.setText(buttonText);
            } else {
                callToActionView.setVisibility(View.GONE);
            }

            clickContainer.addClickView(iconView);
            clickContainer.addClickView(titleView);
            clickContainer.addClickView(sponsoredLabel);
            clickContainer.addClickView(callToActionView);
            clickContainer.addClickView(mediaView);

            adView.setMediaView(mediaView);
            adView.setCallToActionView(clickContainer);
            // Called after the media view and call-to-action view are assigned, so the SDK sees
            // those views when it binds the ad.
            adView.setNativeAd(nativeAd);

            // adView may still be a child from an earlier bind, and adding a view that already has
            // a parent throws, so the container is emptied first.
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
    }
}
