/*
 * Robolectric tests of GameActivity, which loads a game page in a WebView. The first test checks
 * the loaded URL and the WebView settings. It shows a loading dialog that closes at full progress,
 * keeps links inside the view, and makes back go through the WebView history before closing. The
 * second test builds the activity from the app's page intent with no URL and checks the fixed page
 * it loads instead.
 */
package com.bp.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bp.host.ContentServerRule;
import com.bp.util.AppUtils;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void opensItsUrlWithLoadingIndicatorAndBackThroughHistory() {
        String url = server.url("/files/game.html");
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("url", url)).setup().get();
        WebView web = game.findViewById(R.id.wv_play);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        // Mixed content is never allowed, so an https page cannot load plain http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(game.getString(R.string.loading), shadowOf(loading).getMessage().toString());
        // The test calls the chrome client by hand with progress 100, which must close the loading
        // dialog.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(loading.isShowing());

        // a link stays in the view, and back walks back to the first page before closing
        String next = server.url("/files/game.html?level=2");
        // Returning true means the activity handles the link itself; it loads the link in the same
        // view, as the next check shows.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadow.getLastLoadedUrl());
        // The shadow does not build history from loads, so the two entries are pushed by hand to
        // give back a page to return to.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(next);
        // With an earlier entry present, back calls goBack once and keeps the screen open.
        game.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(game.isFinishing());
        // After one step back there is no earlier entry left, so the second back finishes the
        // activity.
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void gamePushWithoutUrlOpensTheGamePage() {
        // The page intent carries an empty URL, so the activity is expected to load its own fixed
        // game page.
        Intent push = AppUtils.buildPageIntent(RuntimeEnvironment.getApplication(), "", 4, -1);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, push).setup().get();
        assertEquals("https://games.example/random/aha0426", shadowOf((WebView) game.findViewById(R.id.wv_play)).getLastLoadedUrl());
    }
}
