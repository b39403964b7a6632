/*
 * Shows a list of WallpaperModel entries in a RecyclerView with three kinds of item. Type 1 is a
 * native ad, type 2 is a recommended app, and anything else is an image banner. Banner items load
 * their guide image from a local file when one exists and from guidePath otherwise. Ad items show
 * the model's ad, or only a background view when no ad is present yet. Recommend items open the
 * Play Store for the model's package when clicked.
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

import com.bp.BpApplication;
import com.bp.model.WallpaperModel;
import com.bp.util.AppUtils;
import com.bp.util.ImageLoader;
import com.bp.util.WallpaperUtils;
import com.bp.widget.AdClickViewContainer;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.List;

import live.wallpaper.t910000536.R;

public class ResPreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, not a copy; a null list reads as zero items.
     */
    private List<WallpaperModel> models;
    private Context context;

    public ResPreAdapter(Context context, List<WallpaperModel> models) {
        this.models = models;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 gives an ad and type 2 a recommend item; every other value, including 0, gives a
        // banner.
        if(models.get(position).type==1){
            return 1;
        }else if(models.get(position).type==2){
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (models.size() == 0) return;
        // getItemCount returns exactly models.size(), so the modulo leaves the position as it is;
        // for example, 3 % 5 = 3.
        WallpaperModel model = models.get(position % models.size());

        if(holder instanceof BannerHolder) {
            // An empty guidePath skips loading, so a recycled banner keeps its previous image.
            if (!TextUtils.isEmpty(model.guidePath)) {
                // If the local copy derived from guidePath exists, it is loaded through Glide as a
                // file URI; otherwise ImageLoader loads guidePath directly.
                File imageFile = new File(WallpaperUtils.getImagePath(model.guidePath));
                if (imageFile.exists()) {
                    // Glide is bound to the application context, so this load is not tied to any
                    // activity's lifecycle.
                    Glide.with(BpApplication.getContext()).load("file://" + imageFile.getAbsolutePath()).into(((BannerHolder) holder).imageView);
                } else {
                    ImageLoader.loadCircleImage(((BannerHolder) holder).imageView, model.guidePath);
                }
            }
        }else if(holder instanceof GoogleAdHolder){
            // With no ad yet, the ad container and cover are hidden and the background placeholder
            // is shown. Once an ad is present, the container is shown, the placeholder is hidden
            // and the ad is bound.
            if(model.googleAd==null){
                ((GoogleAdHolder) holder).adContainer.setVisibility(View.GONE);
                ((GoogleAdHolder) holder).coverView.setVisibility(View.GONE);
                ((GoogleAdHolder) holder).backgroundView.setVisibility(View.VISIBLE);
            }else{
                ((GoogleAdHolder) holder).adContainer.setVisibility(View.VISIBLE);
                ((GoogleAdHolder) holder).backgroundView.setVisibility(View.GONE);

                ((GoogleAdHolder) holder).bindNativeAd(model.googleAd);
            }
        }else{
            // The click opens the Play Store with a fixed referrer tag, and only when the model
            // has a package name.
            ImageLoader.loadCircleImage(((RecommendHolder)holder).imageView, model.guidePath);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(model.pkgName)){
                        AppUtils.openPlayStoreWithReferrer(context,model.pkgName,"lwp_magicbox_list");
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The numbers match getItemViewType: 0 is a banner and 1 is an ad, and every other type
        // reaches the recommend layout below.
        if(viewType==0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.w_banner_item_image, parent, false);
            return new BannerHolder(view);
        }else if(viewType==1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.w_banner_item_ad, parent, false);
            return new GoogleAdHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.w_banner_item_recomm, parent, false);
        return new RecommendHolder(view);
    }

    /**
     * coverView, adContainer and backgroundView are public because onBindViewHolder switches their
     * visibility before and after an ad is available.
     */
    public class GoogleAdHolder extends RecyclerView.ViewHolder {
        public View coverView;
        UnifiedNativeAdView adView;
        public FrameLayout adContainer;
        AdClickViewContainer clickContainer;
        ImageView iconView;
        TextView titleView;
        TextView sponsoredLabel;
        View callToActionView;
        TextView callText;
        MediaView mediaView;
        TextView advertLabel;
        ImageView backgroundView;

        public GoogleAdHolder(@NonNull View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.fl_natvie_ad);
            backgroundView= itemView.findViewById(R.id.iv_bg);
            coverView= itemView.findViewById(R.id.rl_cover);
            adView = (UnifiedNativeAdView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_google_native_ad_larg1, adContainer, false);
            clickContainer = adView.findViewById(R.id.rl_ad_home);
            callText = adView.findViewById(R.id.native_ad_call_text);
            advertLabel = adView.findViewById(R.id.advert);
            iconView = adView.findViewById(R.id.native_ad_icon);
            titleView = adView.findViewById(R.id.native_ad_title);
            sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            callToActionView = adView.findViewById(R.id.native_ad_call_to_action);
            mediaView = adView.findViewById(R.id.native_ad_media);
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
        }

        /**
         * Fills the large ad layout from the ad and uses a bundled icon when the ad has none. The
         * call-to-action view is made visible and registered as a click view only when the ad has
         * button text. Otherwise its visibility and label stay as the layout or an earlier bind
         * left them. clickContainer then becomes the ad's call-to-action view.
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
                clickContainer.addClickView(callToActionView);
            }

            clickContainer.addClickView(iconView);
            clickContainer.addClickView(advertLabel);

            clickContainer.addClickView(titleView);
            clickContainer.addClickView(sponsoredLabel);
            clickContainer.addClickView(mediaView);

            adView.setMediaView(mediaView);
            adView.setCallToActionView(clickContainer);

            adView.setNativeAd(nativeAd);

            // Emptying the container first lets the same adView be added again on a rebind without
            // the existing-parent error.
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
    }

    class BannerHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            // The item view itself is the image, so the root of w_banner_item_image must be an
            // ImageView or this cast throws.
            imageView = (ImageView) itemView;
        }
    }

    class RecommendHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public RecommendHolder(@NonNull View itemView) {
            super(itemView);
            // The recommend image is found inside the layout, unlike the banner, whose root view
            // is the image.
            this.imageView = itemView.findViewById(R.id.iv_recomm);
        }
    }

}
