/*
 * Shows a page in a WebView, taking its address from the agreement_url extra and closing at once
 * when that extra is missing or null. The status bar is switched to light mode on white before the
 * page loads.
 */
package com.bp.launcher.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bp.display.WindowStyleHelper;

import live.wallpaper.t910000536.R;

/**
 * A simple webview display activity
 * <p>
 * Note: The activity must pass one param through intent:
 * 1. agreement_url: the url of the agreement html file
 */
public class AgreementActivity extends LauncherBaseActivity {

    /**
     * Returns the AssetManager of the Resources from getResources, so asset access follows
     * whatever Resources object that method supplies.
     */
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        WindowStyleHelper.setStatusBarLightMode(this, true);
        WindowStyleHelper.setStatusBarColor(this, getResources().getColor(R.color.white));
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("agreement_url")) {
            String url = extras.getString("agreement_url");
            if (url == null) {
                finish();
                return;
            }
            WebView wv =
                    (WebView) findViewById(R.id.web_agreement);
            WebSettings webSettings = wv.getSettings();

            //important
            webSettings.setUseWideViewPort(true);//设置此属性,可任意比例缩放
            // Starts zoomed out so the wide viewport fits the screen width.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(true);//设置可以支持缩放

            // Single-column layout reflows content to fit the screen width.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // 启动缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            wv.loadUrl(url);
        } else {
            finish();
        }
    }
}
