/*
 * Shows sticker packs in a vertical list. onCreate first works out how many previews fit in one
 * row and the gap between them, hands both to the adapter, then loads the packs on a background
 * task and gives the filled list to the adapter. Every resume starts a fresh background recheck of
 * each non-ad pack's whitelist status and refreshes the rows, and pause cancels it. A pack tap
 * opens the detail page, unless a loaded interstitial is eligible to show instead.
 */
package com.bp.emoji;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.display.UiUtils;
import com.bp.model.StickerPack;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.ConnectivityUtils;
import com.bp.util.Logger;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class EmojiActivity extends AddStickerPackActivity {
    private StickerPack selectedPack;
    private FrameLayout bannerContainer;


    private RecyclerView stickerList;
    /**
     * One list shared by both tasks and the adapter; status checks change the pack objects in
     * place rather than replacing them.
     */
    private List<StickerPack> packs = new ArrayList<>();
    private EmojiPreviewAdapter adapter;
    private WhitelistUpdateTask updateTask;
    private int itemsPerRow;
    private int itemSpacing;

    private InterstitialAd interstitialAd;

    /**
     * Example: measureWidth 984 and itemWidth 180 give 5 fitting items, so 5 per row and spacing
     * (984 - 900) / 4 = 21; 6 fitting also become 5, and 7 or more become 7. At least two items
     * must fit, since the spacing divides by itemsPerRow - 1.
     */
    private void calculateGridLayout() {
        int screenWidth = UiUtils.getScreenWidth(this);
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.dp_60);
        int padding = getResources().getDimensionPixelSize(R.dimen.dp_16) * 2;
        int measureWidth = screenWidth - padding;

        Logger.info("emoji item measureWidth = "+measureWidth+ " itemwidth = "+itemWidth);
        int tempRow = measureWidth / itemWidth;
        if(tempRow < 7){
            tempRow = 5;
        }else {
            tempRow = 7;
        }
        // The min only lowers the count when fewer than 5 fit.
        itemsPerRow = Math.min(tempRow, measureWidth / itemWidth);
        itemSpacing = (measureWidth - (itemsPerRow * itemWidth)) / (itemsPerRow - 1);
    }

    private void setupRecyclerView() {
        stickerList = findViewById(R.id.rv_sticker_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        stickerList.setLayoutManager(layoutManager);

        adapter = new EmojiPreviewAdapter(this);
        Logger.info("emoji item : first : "+itemsPerRow +" :: " + itemSpacing);
        adapter.setPreviewCount(itemsPerRow);
        adapter.setItemSpacing(itemSpacing);

        stickerList.setAdapter(adapter);

        adapter.setListener(new EmojiPreviewAdapter.OnPackActionListener() {
            @Override
            public void onPackClick(StickerPack pack) {
                selectedPack = pack;
                // With a loaded ad and a non-VIP user the tap never opens the page here: a limited
                // ad makes it do nothing, otherwise only the ad is shown.
                if(interstitialAd != null && interstitialAd.isLoaded() && !ConnectivityUtils.isVip()){
                    if(AdFrequencyLimiter.isLimited()){
                        return;
                    }
                    interstitialAd.show();
                }else{
                    startPackActivity(EmojiDetailActivity.class,pack);
                }

            }

            @Override
            public void onAddClick(StickerPack pack) {
                startPackActivity(EmojiDetailActivity.class,pack);
            }
        });
    }

    private void initViews() {
        bannerContainer = findViewById(R.id.emoji_banner_ad_container);
        setupRecyclerView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji);
        setStatusBar(R.color.white, true);
        // Must precede initViews, which passes itemsPerRow and itemSpacing to the adapter.
        calculateGridLayout();
        initViews();

        new LoadPacksTask().execute();
    }


    private class LoadPacksTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object[] params) {

            try {
                List<StickerPack> stickerPacks = StickerPackLoader.loadStickerPacks(EmojiActivity.this);
                Logger.debug("EmojiActivity : stickerPacks size = "+stickerPacks.size());
                if (stickerPacks != null) {
                    // Ad entries are added unchecked; all others get isWhitelisted before being
                    // added.
                    for (StickerPack pack : stickerPacks) {
                        if(!pack.isAd){
                            pack.isWhitelisted = WhatsAppChecker.isWhitelistedInAllApps(EmojiActivity.this, pack.identifier);
                        }
                        packs.add(pack);
                    }
                }

            } catch (Exception e) {
                // Packs added before an exception stay in the list, so the adapter receives a
                // partial result.
                e.printStackTrace();
                Logger.error(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            adapter.setPacks(packs);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (updateTask != null && !updateTask.isCancelled()) {
            // A cancelled AsyncTask skips onPostExecute, so no refresh reaches the adapter after
            // pause.
            updateTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task on each resume, since an AsyncTask instance runs only once.
        updateTask = new WhitelistUpdateTask();
        updateTask.execute();
    }

    private class WhitelistUpdateTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            if (packs != null) {
                if (packs.size() > 0) {

                    for (StickerPack pack : packs) {
                        if(!pack.isAd){
                            pack.isWhitelisted = WhatsAppChecker.isWhitelistedInAllApps(EmojiActivity.this, pack.identifier);
                        }

                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
              // Redraws all rows, since only flags on the existing pack objects changed.
              adapter.notifyDataSetChanged();

        }
    }

}
