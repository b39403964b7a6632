/*
 * Shows a grid of icon previews mixed with native ad rows, in one of two modes fixed at
 * construction. In pick mode, tapping a row toggles its checkbox and at most one box stays
 * checked. In browse mode, taps and long presses go to an OnIconClickListener. Models whose isAd
 * is true get view type 1, which onCreateViewHolder turns into a GoogleAdHolder filled from the
 * one shared nativeAd; all other models become icon rows sized from itemSize. For that reason,
 * setItemSize and setNativeAd must be called before rows are created and bound.
 */
package com.bp.launcher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.model.IconModel;
import com.bp.util.ImageLoader;
import com.bp.widget.AdClickViewContainer;
import com.bp.widget.RoundImageView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

/**
 * Adapter of the icon list, with native ad items.
 */
public class IconListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<IconModel> models;
    /**
     * One ad object is shared by every ad row, and each ad row binds this same instance.
     */
    private UnifiedNativeAd nativeAd;
    private boolean selectMode;
    private OnIconClickListener listener;
    /**
     * Holds at most one checkbox, the one currently checked in pick mode. It keeps view
     * references, not positions.
     */
    private ArrayList<CheckBox> checkedBoxes = new ArrayList<>();
    /**
     * Set to the bound position when a box is checked and to -1 when one is unchecked.
     */
    private int selectedPosition = -1;
    /**
     * Width in pixels for icon rows; zero until setItemSize is called.
     */
    private int itemSize;

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public IconListAdapter(Context context, List<IconModel> models, boolean selectMode) {
        this.context = context;
        this.models = models;
        this.selectMode = selectMode;
    }

    public void setListener(OnIconClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 selects the ad layout and 0 the icon layout; onCreateViewHolder relies on exactly
        // these two values.
        return models != null && models.get(position).isAd ? 1 : 0;
    }

    /**
     * Read only in onCreateViewHolder, so it affects rows created after this call, not rows
     * already built.
     */
    public void setItemSize(int size) {
        this.itemSize = size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final IconModel model = models.get(position);
        if (holder instanceof IconListViewHolder) {
            final IconListViewHolder viewHolder = (IconListViewHolder) holder;
            final int localLevel = model.getLocalLevel();
            // localLevel 0 shows neither marker, 1 shows the ad badge, and 2 shows the VIP unlock
            // layout. Any other value leaves both views as the recycled row last had them.
            switch (localLevel) {
                case 0:
                    viewHolder.adBadge.setVisibility(View.GONE);
                    viewHolder.vipUnlockLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolder.adBadge.setVisibility(View.VISIBLE);
                    viewHolder.vipUnlockLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    viewHolder.adBadge.setVisibility(View.GONE);
                    viewHolder.vipUnlockLayout.setVisibility(View.VISIBLE);
                    break;
            }
            viewHolder.previewView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Clears the previous image so a recycled row doesn't show another icon while the new
            // one loads, or when previewPath is empty.
            viewHolder.previewView.setImageBitmap(null);
            if (!TextUtils.isEmpty(model.previewPath)) {
                // A local copy that exists takes priority over the remote preview path. Otherwise
                // the remote path is loaded as a circle image.
                File file = model.getLocalFile();
                if (file != null && file.exists()) {
                    Glide.with(BpApplication.getContext()).load("file://" + file.getAbsolutePath()).into(viewHolder.previewView);
                } else
                    ImageLoader.loadCircleImage(viewHolder.previewView, model.previewPath);
            }
            if (selectMode) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row, not the box, handles the tap. The box is made non-clickable
                        // below, so every toggle passes through here.
                        viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                    }
                });
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setClickable(false);
                // A recycled row shows the check of its new position, not of the one it held.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                checkedBoxes.remove(viewHolder.checkBox);
                if (position == selectedPosition) {
                    checkedBoxes.clear();
                    checkedBoxes.add(viewHolder.checkBox);
                }
                viewHolder.checkBox.setChecked(position == selectedPosition);

                // Only one icon can be selected at a time.
                viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Trace: with box A checked, checking B removes A from checkedBoxes before
                        // unchecking it. A's own callback then finds A already gone and only sets
                        // selectedPosition to -1. After that, B is added and selectedPosition
                        // becomes B's position. Removing A first is what stops the list from being
                        // emptied twice.
                        if (isChecked) {
                            if (checkedBoxes.size() == 1) {
                                checkedBoxes.remove(0).setChecked(false);
                            }
                            checkedBoxes.add(viewHolder.checkBox);
                            selectedPosition = position;
                        } else {
                            if (checkedBoxes.contains(viewHolder.checkBox)) {
                                // The list holds at most one box, so when it contains this box,
                                // the box is at index 0.
                                checkedBoxes.remove(0);
                            }
                            selectedPosition = -1;
                        }
                    }
                });
            } else {
                // Without a listener, browse-mode rows get no click handlers at all.
                if (listener != null) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(v, model);
                        }
                    });
                    viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            listener.onItemLongClick(v, model);
                            // Returning false leaves the long press unconsumed, so a normal click
                            // can also follow when the finger lifts.
                            return false;
                        }
                    });
                }
            }
        } else if (holder instanceof GoogleAdHolder) {
            ((GoogleAdHolder) holder).bindNativeAd(nativeAd);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets an ad row.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_icon, parent, false);
            IconListViewHolder viewHolder = new IconListViewHolder(itemView);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Height keeps a fixed 2.048 width-to-height ratio; for an itemSize of 1024 the row is
            // 1024 by 500 pixels.
            params.height = (int) (itemSize / 2.048f);
            params.width = itemSize;
            itemView.setLayoutParams(params);
            return viewHolder;
        } else
            return new GoogleAdHolder(LayoutInflater.from(context).inflate(R.layout.item_icon_ad, parent, false));
    }

    class IconListViewHolder extends RecyclerView.ViewHolder {
        RoundImageView previewView;
        ImageView adBadge;
        CheckBox checkBox;

        LinearLayout vipUnlockLayout;

        public IconListViewHolder(View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.iv_icon);
            adBadge = itemView.findViewById(R.id.iv_icon_ad);
            vipUnlockLayout = itemView.findViewById(R.id.ll_vip_unlock);
            checkBox = itemView.findViewById(R.id.cb_icon);
        }
    }

    public class GoogleAdHolder extends RecyclerView.ViewHolder {
        UnifiedNativeAdView adView;
        RelativeLayout container;
        AdClickViewContainer clickContainer;
        ImageView iconView;
        TextView titleView, sponsoredLabel, callText;

        MediaView mediaView;

        View callToAction;

        public GoogleAdHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_native_ad_container);
            // Inflated against container only to obtain RelativeLayout layout params; the view is
            // attached later in bindNativeAd.
            adView = (UnifiedNativeAdView) LayoutInflater.from(itemView.getContext())
                    .inflate(R.layout.layout_google_native_ad_mid4, container, false);
            clickContainer = adView.findViewById(R.id.rl_ad_home);
            callText = adView.findViewById(R.id.native_ad_call_text);

            iconView = adView.findViewById(R.id.native_ad_icon);
            titleView = adView.findViewById(R.id.native_ad_title);
            sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            callToAction = adView.findViewById(R.id.native_ad_call_to_action);

            mediaView = adView.findViewById(R.id.native_ad_media);
            // FIT_XY stretches the media to fill its view, the same scale type used for the icon
            // previews.
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
        }

        /**
         * nativeAd must be non-null; ad rows are bound from the adapter's single nativeAd field.
         */
        public void bindNativeAd(UnifiedNativeAd nativeAd) {
            // Falls back to the bundled default icon when the ad has no icon.
            if (nativeAd.getIcon() == null)
                iconView.setImageResource(R.drawable.bpic_google_nativead_default_icon);
            else {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }

            titleView.setText(nativeAd.getHeadline());
            sponsoredLabel.setText(nativeAd.getAdvertiser());

            String ctaText = nativeAd.getCallToAction();
            // When the text is empty, the call-to-action view is hidden and is not registered as
            // a click view.
            if (!TextUtils.isEmpty(ctaText)) {
                callToAction.setVisibility(View.VISIBLE);
                callText.setText(ctaText);
                clickContainer.addClickView(callToAction);
            } else {
                callToAction.setVisibility(View.GONE);
            }
            clickContainer.addClickView(iconView);
            clickContainer.addClickView(titleView);
            clickContainer.addClickView(sponsoredLabel);
            clickContainer.addClickView(mediaView);

            adView.setMediaView(mediaView);
            // The click container, not the call-to-action view itself, is given to the ad view as
            // its call-to-action view.
            adView.setCallToActionView(clickContainer);

            adView.setNativeAd(nativeAd);

            // A holder can be bound more than once. Without this step, adView would be added while
            // it already has a parent, which ViewGroup rejects with an exception.
            container.removeAllViews();
            // The cast holds because adView was inflated with container as its parent.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            int margin = BpApplication.getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
            // Margins are set on the top and sides only; the bottom keeps the layout's value.
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            container.addView(adView);
        }
    }

    public interface OnIconClickListener {
        void onItemClick(View view, IconModel iconModel);

        void onItemLongClick(View view, IconModel iconModel);
    }
}
