/*
 * Shows a single sticker pack passed in the Intent extras under param_name: its cover from assets,
 * size, sticker count, description, a grid of stickers and an add button whose text and background
 * follow pack.isWhitelisted. Tapping a sticker opens a StickerShareDialog, which the back key
 * closes before leaving the page. The add button starts the add flow unless the pack is already
 * whitelisted; a successful ADD_PACK result ends the page, possibly after an interstitial whose
 * close also ends it. Each resume rechecks the whitelist status in the background and redraws the
 * button, and pause cancels that check.
 */
package com.bp.emoji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.ads.AdLoader;
import com.bp.display.UiUtils;
import com.bp.model.StickerPack;
import com.bp.util.AdFrequencyLimiter;
import com.bp.util.ConnectivityUtils;
import com.bp.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;

import live.wallpaper.t910000536.R;

public class EmojiDetailActivity extends AddStickerPackActivity {

    private RecyclerView stickerList;
    private View addButton, rootView;
    private TextView addButtonText;
    private StickerPack pack;
    /**
     * From the from_notify extra, default false; when true, a successful add closes the page with
     * no interstitial.
     */
    private boolean fromNotify;

    private WhitelistCheckTask whitelistTask;
    private FrameLayout bannerContainer;

    private int columns;
    private int itemSpacing;

    private InterstitialAd interstitialAd;

    private StickerShareDialog previewDialog;

    /**
     * Example: measureWidth 656 and itemWidth 120 give 5 fitting items, so 5 columns and spacing
     * (656 - 600) / 4 = 14; 6 fitting also become 5, and 7 or more become 7. The spacing divides
     * by columns - 1, so at least two items must fit.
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
        columns = Math.min(tempRow, measureWidth / itemWidth);
        itemSpacing = (measureWidth - (columns * itemWidth)) / (columns - 1);
    }

    private AdSize buildAdSize() {

        //Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The banner width is wanted in dp, not pixels: 1080 px at density 2.625 gives 411.43,
        // truncated to 411.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void initBanner() {
        bannerContainer = findViewById(R.id.ad_banner);
        loadBannerAd();
    }
    private void bindDetails() {
        ImageView cover = findViewById(R.id.emoji_sticker_cover);
        try {
            InputStream in = getAssets().open(pack.getCover());
            // The finally closes the stream even if decoding throws; an IOException leaves the
            // cover as the layout draws it, and the remaining fields are still bound.
            try {
                cover.setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView size = findViewById(R.id.sticker_pack_size);
        size.setText(pack.getSize());

        TextView stickerNum = findViewById(R.id.detail_sticker_num);
        // Concatenation turns the count into text; passing the int itself to setText would be read
        // as a string resource id.
        stickerNum.setText("" + pack.stickers.size());

        TextView desc = findViewById(R.id.detail_sticker_describe);
        Logger.debug("EmojiDetail : desc = "+pack.desc);
        desc.setText(pack.desc);
        ImageView whatsappIcon = findViewById(R.id.detail_add_btn_wa_icon);

        addButtonText = findViewById(R.id.detail_add_btn_text);
        addButton = findViewById(R.id.detail_add_btn);

        // Must run after both button views are found, since updateAddButton uses both.
        updateAddButton();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An already-added pack ignores the click.
                if(pack.isWhitelisted){
                    return;
                }
                addStickerPackToWhatsApp(pack.identifier,pack.name);
            }
        });


    }

    private void setupStickerList() {
        stickerList = findViewById(R.id.rv_sticker_list);
        // columns is the span count, so calculateGridLayout must have run first.
        GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
        EmojiDetailAdapter adapter = new EmojiDetailAdapter(pack);
        DividerEmojiDetail divider = new DividerEmojiDetail(itemSpacing);
        adapter.setListener(new EmojiDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The asset path joins identifier and file name with a slash, so identifier cats
                // and file 01.webp give cats/01.webp; the dialog is kept so onBackPressed can
                // close it.
                previewDialog = new StickerShareDialog(EmojiDetailActivity.this, pack.identifier + "/" + pack.stickers.get(position).imageFileName, pack.stickers.get(position).imageFileName);
                previewDialog.showDialog();
            }
        });
        stickerList.setLayoutManager(layoutManager);
        stickerList.setAdapter(adapter);
        stickerList.addItemDecoration(divider);
    }


    private void setupHeader() {
        TextView title = findViewById(R.id.sticker_name);
        title.setText(pack.name);

        findViewById(R.id.detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishPage();
            }
        });
    }

    private void loadBannerAd() {
        AdLoader.loadBanner(BpApplication.getContext(), buildAdSize(), getString(R.string.emoji_detail_banner_id), bannerContainer, new AdLoader.BannerAdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdOpened() {

            }
        });
    }

    private void loadInterstitialAd() {
        // Closing a shown ad finishes the page, which completes the add flow started in
        // onActivityResult.
        interstitialAd = AdLoader.loadInterstitial(BpApplication.getContext(), getString(R.string.Interstitial_ad_emoji_detail), new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.info("ads --> onAdClicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.info("ads --> onAdClosed");
                finishPage();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.info("ads --> onAdFailedToLoad："+errorCode);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.info("ads --> onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.info("ads --> onAdOpened");
            }
        });
    }

    /**
     * A null pack shows the not-added state.
     */
    private void updateAddButton() {
        if(pack != null && pack.isWhitelisted){
            addButtonText.setText(getString(R.string.detail_sticker_pack_added));
            addButton.setBackground(getResources().getDrawable(R.drawable.detail_button_added));
        }else{
            addButtonText.setText(getString(R.string.add_to_whatsapp));
            addButton.setBackground(getResources().getDrawable(R.drawable.detail_button_add));
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without the extra the page stays with no content view and pack stays null, so onResume
        // starts no check and updateAddButton is never reached with unset views.
        if(bundle == null || !bundle.containsKey("param_name")){
            return;
        }
        // Grid values are computed before setupStickerList uses them, and setContentView precedes
        // every findViewById below.
        calculateGridLayout();
        loadInterstitialAd();
        pack = bundle.getParcelable("param_name");
        fromNotify = bundle.getBoolean("from_notify",false);

        setContentView(R.layout.activity_emoji_detail);
        setStatusBar(R.color.white, true);
        initBanner();
        rootView = findViewById(R.id.detail_emoji_root);
        setupHeader();
        bindDetails();
        setupStickerList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful ADD_PACK result acts; any other result leaves the page open.
        if (requestCode==ADD_PACK && resultCode == Activity.RESULT_OK) {
            // Outside notification launches, a loaded ad for a non-VIP user is shown and the page
            // closes later in onAdClosed; in every other case the page closes at once.
            if(!fromNotify && interstitialAd != null && interstitialAd.isLoaded() && !ConnectivityUtils.isVip()){
                // A limited ad is skipped and the page closes.
                if(AdFrequencyLimiter.isLimited()){
                    finishPage();
                    return;
                }
                interstitialAd.show();
            }else{
                finishPage();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open sticker preview absorbs the back press; only without one does the page go back.
        if (previewDialog != null && previewDialog.isDialogShowing()) {
            previewDialog.dismissDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (whitelistTask != null && !whitelistTask.isCancelled()) {
            // A cancelled task skips onPostExecute, so the button is not updated after pause.
            whitelistTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pack != null) {
            // A fresh task each resume, because an AsyncTask instance runs only once.
            whitelistTask = new WhitelistCheckTask();
            whitelistTask.execute(pack);
        }
    }

    private class WhitelistCheckTask extends AsyncTask<StickerPack, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(StickerPack... packs) {
            // Any count other than one yields false, which would then show the not-added state.
            if (packs.length == 1) {
                return WhatsAppChecker.isWhitelistedInAllApps(EmojiDetailActivity.this, packs[0].identifier);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pack != null) {
                // Writes to the shared pack object, so later clicks see the refreshed status.
                pack.isWhitelisted = result;
                updateAddButton();
            }


        }

    }
}
