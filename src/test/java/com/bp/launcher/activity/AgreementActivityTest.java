/*
 * Robolectric test of AgreementActivity, which shows a page in a WebView given by the
 * "agreement_url" extra. One case passes a page served by the content server rule and checks the
 * loaded URL, the zoom and wide-viewport settings, and that the screen stays open. The other cases
 * give no extra at all, or a null one, and expect the activity to finish at once.
 */
package com.bp.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bp.host.ContentServerRule;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void showsTheGivenPageAndClosesWithoutOne() {
        String url = server.url("/files/game.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class).putExtra("agreement_url", url);
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_agreement);
        // The shadow WebView records the last URL passed to loadUrl, which lets the test see the
        // load without rendering anything.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUseWideViewPort());
        assertTrue(web.getSettings().supportZoom());
        assertFalse(page.isFinishing());

        // With no extra at all the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(AgreementActivity.class).setup().get().isFinishing());
        // An extra that is present but null must also close the screen, which is a separate case
        // from an absent extra.
        Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class).putExtra("agreement_url", (String) null);
        assertTrue(Robolectric.buildActivity(AgreementActivity.class, noUrl).setup().get().isFinishing());
    }
}
