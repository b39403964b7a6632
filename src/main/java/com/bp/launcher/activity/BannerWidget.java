/*
 * Builds a vertically paging banner carousel inside the given root view and fills it from a server
 * request. The constructor attaches the adapter to the pager first, then starts the request. A
 * successful answer is decoded in two steps: JSON for the code and result fields, then Gson for
 * the banner list in result. The adapter reports ten pages per banner and maps each page back with
 * a modulo. Each page is either a native ad view or an image whose click handler chooses an action
 * from the banner shown. scrollToNext moves the pager forward and jumps back to page 0 after the
 * last banner index.
 */
package com.bp.launcher.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bp.BpApplication;
import com.bp.display.TypeLabels;
import com.bp.download.BannerRequest;
import com.bp.launcher.model.BannerRecommModel;
import com.bp.launcher.model.ResponseModel;
import com.bp.launcher.widget.VerticalViewPager;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.ImageLoader;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.util.Logger;
import com.bp.widget.RoundImageView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮播banner
 */
public class BannerWidget {
    /**
     * Pager found at R.id.widget_banner by initViewPager; the click handler and scrollToNext also
     * read its current item.
     */
    private VerticalViewPager viewPager;
    /**
     * Shared by the adapter, the click handler and scrollToNext. It starts empty, so getCount
     * returns 0 and no page is built until a load succeeds.
     */
    private List<BannerRecommModel> banners = new ArrayList<>();
    private BannerPagerAdapter adapter;
    private View rootView;

    /**
     * initViewPager runs before loadBanners so the adapter exists by the time the success callback
     * calls notifyDataSetChanged on it.
     */
    public BannerWidget(View rootView) {
        this.rootView = rootView;
        initViewPager();
        loadBanners();
    }

    /**
     * Fills the carousel with the server's banners; a failed or empty answer leaves it as it is.
     */
    private void loadBanners() {
        new BannerRequest().request(new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                // The code and result are read from the outer JSON. The result is itself a JSON
                // array string, which Gson decodes on the next line.
                ResponseModel data = new ResponseModel();
                try {
                    JSONObject obj = new JSONObject(content);
                    data.code = obj.getInt("code");
                    data.result = obj.getString("result");
                    // The anonymous TypeToken subclass keeps the generic element type, which a
                    // plain List.class would lose; Gson then builds BannerRecommModel items.
                    List<BannerRecommModel> list = new Gson().fromJson(data.result, new TypeToken<List<BannerRecommModel>>() {
                    }.getType());
                    if (data.success() && list != null && list.size() > 0) {
                        // The list is cleared and refilled in place rather than reassigned,
                        // because the adapter and click handler read this same field.
                        // notifyDataSetChanged then makes the pager query getCount again.
                        banners.clear();
                        banners.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException | JsonSyntaxException e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onFailure() {
                Logger.info("banner widget --> load fail");
            }
        });
    }

    /**
     * Looks up the icon, title, call-to-action and media views by id in the inflated ad layout. It
     * fills them from the ad, then registers the media and call-to-action views with the ad view.
     * setNativeAd comes last, after those views are registered.
     */
    private void bindNativeAd(@NonNull UnifiedNativeAd nativeAd, @NonNull UnifiedNativeAdView unifiedNativeAdView) {
        ImageView icon = (ImageView) unifiedNativeAdView.findViewById(R.id.native_ad_icon);
        TextView title = (TextView) unifiedNativeAdView.findViewById(R.id.native_ad_title);
        TextView cta = (TextView) unifiedNativeAdView.findViewById(R.id.native_ad_call_to_action);
        MediaView mediaView = (MediaView) unifiedNativeAdView.findViewById(R.id.native_ad_media);
        // When the ad has no icon, a bundled default drawable is shown instead.
        if (nativeAd.getIcon() != null) {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
        }else{
            icon.setImageResource(R.drawable.bpic_google_nativead_default_icon);

        }

        title.setText(nativeAd.getHeadline());
        String ctaTxt = nativeAd.getCallToAction();
        // The call-to-action view is made visible only when the ad supplies non-empty text;
        // otherwise it keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(ctaTxt)) {
            cta.setVisibility(View.VISIBLE);
            cta.setText(ctaTxt);
        }

        unifiedNativeAdView.setMediaView(mediaView);
        unifiedNativeAdView.setCallToActionView(cta);

        // Associate the Google Ad View.
        unifiedNativeAdView.setNativeAd(nativeAd);
    }

    private void initViewPager() {
        viewPager = rootView.findViewById(R.id.widget_banner);
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one built, so neighbouring banners are
        // already laid out during a swipe.
        viewPager.setOffscreenPageLimit(2);
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // There are ten pages per banner, and instantiateItem maps a position back with a
            // modulo. With 3 banners there are 30 pages, and page 7 shows banner 7 % 3 = 1. An
            // empty list gives 0 pages.
            return banners.size() * 10;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BannerRecommModel bannerRecommModel = banners.get(position % banners.size());
            if (bannerRecommModel.isAd) {
                UnifiedNativeAd nativeAd = bannerRecommModel.nativeAd;
                // Inflate a layout and add it to the parent ViewGroup.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_widget_ad_google, null);
                bindNativeAd(nativeAd, adView);
                container.addView(adView);
                return adView;
            } else {
                View view = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.item_image_banner, container, false);
                RoundImageView imageView = (RoundImageView) view.findViewById(R.id.iv_widget_banner);
                ImageView ivDownload = (ImageView) view.findViewById(R.id.iv_banner_download);
                // The download badge is shown only for theme banners.
                if (TypeLabels.ACTION_THEME.equals(bannerRecommModel.action)) {
                    ivDownload.setVisibility(View.VISIBLE);
                } else {
                    ivDownload.setVisibility(View.GONE);
                }
                ImageLoader.loadBackground(imageView, bannerRecommModel.previewPath);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The banner is read again from the pager's current item rather than from
                        // this page's position. With 2 banners and current item 5, the click acts
                        // on banner 5 % 2 = 1.
                        BannerRecommModel bannerRecommModel = banners.get(viewPager.getCurrentItem() % banners.size());
                        Logger.info("widget page position" + viewPager.getCurrentItem() + " --> click " + " action=" + bannerRecommModel.action + " pkgName=" + bannerRecommModel.pkgName);
                        if (TypeLabels.ACTION_SINGLE.equals(bannerRecommModel.action)) {
                            EventTracker.logEvent("L_Rotate_Widget", "Single_Click", BpApplication.getContext().getPackageName(), 0);
                            Bundle bundle = new Bundle();
                            // The "index" extra becomes currentIndex in
                            // ThemeListActivity.onCreate. The list opens only when a home activity
                            // is present.
                            bundle.putInt("index", 3);
                            if(AppUtils.isNotNull(BpApplication.getHomeActivity())) {
                                BpApplication.getHomeActivity().openActivity(ThemeListActivity.class, bundle);
                            }
                        } else if (TypeLabels.ACTION_GAME.equals(bannerRecommModel.action)) {
                            EventTracker.logEvent("L_Rotate_Widget", "Game_Click", bannerRecommModel.clickUrl, 0);
                            // Game links open through the home activity when it exists; otherwise
                            // GameActivity is started from the application instance.
                            if(BpApplication.getHomeActivity() != null) {
                            BpApplication.getHomeActivity().openGameUrl(bannerRecommModel.clickUrl);
                            } else{
                                GameActivity.start(BpApplication.instance, bannerRecommModel.clickUrl);
                            }
                        } else if (TypeLabels.ACTION_THEME.equals(bannerRecommModel.action)) {
                            EventTracker.logEvent("L_Rotate_Widget", "Theme_Click", bannerRecommModel.pkgName, 0);
                            // Theme banners launch the installed package named by pkgName.
                            AppUtils.launchPackage(BpApplication.getContext(), bannerRecommModel.pkgName);
                        }
                    }
                });
                container.addView(view);
                return view;
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page key is the page's own view, so plain identity matches them.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added, which is the same object as the key.
            container.removeView((View) object);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Advances one page, or returns to page 0 when the current index equals banners.size() - 1.
     * With 3 banners, repeated calls show 0, 1, 2, 0.
     */
    public void scrollToNext() {
        int index = viewPager.getCurrentItem();
        if (index == banners.size() - 1) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(index + 1);
        }
    }
}
