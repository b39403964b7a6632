/*
 * Opens the URL passed in the url extra inside a full-screen WebView and shows a loading indicator
 * until the page reports full progress. The static start method packs the URL into the intent, and
 * onCreate reads it back, configures the WebView and loads the page. Back walks the WebView
 * history before closing the activity. The paused flag pairs onPause with onResume, so the WebView
 * is resumed only after it was actually paused.
 */
package com.bp.launcher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.bp.display.SettingsManager;
import com.bp.util.Logger;

import live.wallpaper.t910000536.R;

/**
 * @describe 在 WebView 中打开小游戏
 */
public class GameActivity extends LauncherBaseActivity {
    /**
     * Replaced in onCreate by the url intent extra, or by the configured game page when the
     * launching intent carries none.
     */
    String url = "http://www.baidu.com";

    WebView webView;

    /**
     * Set once the WebView has been paused in onPause; onResume resumes the WebView only when this
     * is true, then clears it.
     */
    boolean paused = false;

    public static void start(Context ctx, String url) {
        // Any exception from startActivity is logged and swallowed, so callers get no failure
        // signal.
        try {
            Intent intent = new Intent(ctx, GameActivity.class);
            intent.putExtra("url", url);
            ctx.startActivity(intent);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestFeature has to run before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.layout_game);
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = SettingsManager.getInstance().getLauncherGameUrl();
        }
        if (TextUtils.isEmpty(url)) {
            url = "https://games.example/random/aha0426";
        }
        Logger.info("GameActivity gameurl = " + url);
        webView = (WebView) findViewById(R.id.wv_play);
        setLoadingText(getString(R.string.loading));
        initWebView();
        // The chrome client hides the loading indicator once progress reaches 100.
        showLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = false;
    }

    @Override
    public void onBackPressed() {
        // Back steps through WebView history first, and the activity closes only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            finishPage();
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        //                  打开js支持
        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存，没有缓存时从网络获取

        webSettings.setDomStorageEnabled(true);//支持DOM storage api多页面数据共享

        webSettings.setAllowFileAccess(false);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Every link loads in this same WebView; returning true stops the system from handling the
        // navigation itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("overriding loading = " + url);
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.info("load url newProgress = " + newProgress);
                if (newProgress >= 100) {
                    hideLoading();
                }

            }
        });
        Logger.debug("load_url = " + url);
        webView.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // The WebView pause is invoked by reflection; if that throws, the exception is
                // printed and paused stays false, so onResume skips the matching resume.
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
                paused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (paused) {
                if (webView != null) {
                    webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
                }
                paused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
