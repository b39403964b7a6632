/*
 * Pager adapter that builds one banner page per entry in banners. Each page loads the entry's
 * prePath image as its background and forwards taps to a BannerClickListener. The list starts
 * empty, so getCount is zero until setBanners gives it entries.
 */
package com.bp.launcher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bp.launcher.model.EmojiBannerModle;
import com.bp.util.ImageLoader;
import com.bp.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class EmojiBannerAdapter extends PagerAdapter {
    private List<EmojiBannerModle> banners;
    private BannerClickListener bannerListener;

    public EmojiBannerAdapter() {
        banners = new ArrayList<>();
    }

    public void setBanners(List<EmojiBannerModle> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    public void setBannerClickListener(BannerClickListener listener) {
        this.bannerListener = listener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page view itself is the key object handed to the pager, so destroying a page means
        // detaching that view.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final EmojiBannerModle banner = banners.get(position);
        View itemView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_emoji_banner, container, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is set.
                if (bannerListener != null)
                    bannerListener.onBannerClick(banner);
            }
        });
        RoundImageView bannerView = (RoundImageView) itemView.findViewById(R.id.iv_emoji_banner);
        ImageView adBadge = itemView.findViewById(R.id.iv_ad);
        ImageLoader.loadBackground(bannerView, banner.prePath);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page and its key are the same view, so an identity comparison is enough.
        return view == object;
    }

    public interface BannerClickListener {
        void onBannerClick(EmojiBannerModle banner);
    }
}
