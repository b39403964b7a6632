/*
 * Robolectric tests for the sticker-pack detail screen, opened with pack 1 as built by
 * StickerPackLoader. The first test checks the header texts, cover bitmap, three sticker cells and
 * ad banner, then taps the add button twice. Without a com.whatsapp package it shows the
 * missing-app toast and starts nothing; once installWhatsApp has run, it starts the
 * enable-sticker-pack request for result. A RESULT_OK reply finishes the page only after the main
 * looper idles. The second test opens the page with from_notify, and the page finishes at once and
 * records no ad show time.
 */
package com.bp.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import live.wallpaper.t910000536.R;

@RunWith(RobolectricTestRunner.class)
public class EmojiDetailActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsPackAndAddsItToWhatsApp() {
        EmojiDetailActivity activity = open(false);
        assertEquals("Colour Dots", text(activity, R.id.sticker_name));
        assertEquals("3", text(activity, R.id.detail_sticker_num));
        assertEquals("Three round dots in warm colours.", text(activity, R.id.detail_sticker_describe));
        assertFalse(text(activity, R.id.sticker_pack_size).isEmpty());
        ImageView cover = activity.findViewById(R.id.emoji_sticker_cover);
        // The cast fails if the cover holds anything other than a BitmapDrawable, so this also
        // checks the drawable type.
        assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_sticker_list)).getChildCount());
        FrameLayout banner = activity.findViewById(R.id.ad_banner);
        // The banner's first child is a FrameLayout whose first child is a TextView labelled "Ad".
        assertEquals("Ad", ((TextView) ((FrameLayout) banner.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("Add to WhatsApp", text(activity, R.id.detail_add_btn_text));

        activity.findViewById(R.id.detail_add_btn).performClick();
        assertEquals(context.getString(R.string.add_pack_fail_whatsapp_missing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        installWhatsApp();
        activity.findViewById(R.id.detail_add_btn).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        // The enable request goes only to com.whatsapp, with request code 200 and, as string
        // extras, the pack's id and name and this app's sticker provider authority.
        assertEquals(200, sent.requestCode);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", sent.intent.getAction());
        assertEquals("com.whatsapp", sent.intent.getPackage());
        assertEquals("1", sent.intent.getStringExtra("sticker_pack_id"));
        assertEquals("Colour Dots", sent.intent.getStringExtra("sticker_pack_name"));
        assertEquals("live.wallpaper.t910000536.stickercontentprovider", sent.intent.getStringExtra("sticker_pack_authority"));

        // WhatsApp accepted the pack: the interstitial shows first, the page closes when it is closed.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
        // isFinishing is false right after the result and becomes true only once queued
        // main-looper work has run.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openedFromNotificationClosesAtOnceAfterAdd() {
        EmojiDetailActivity activity = open(true);
        installWhatsApp();
        activity.findViewById(R.id.detail_add_btn).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        // The ad_frequency preferences hold no ad_last_show_time key, so this path recorded no ad
        // as shown.
        assertFalse(context.getSharedPreferences("ad_frequency", Context.MODE_PRIVATE).contains("ad_last_show_time"));
    }

    /**
     * Builds the launch Intent with pack 1 under param_name, adding from_notify=true only when
     * asked. It runs the activity through setup, then idles the main looper so work posted during
     * start has run before the caller asserts.
     */
    private EmojiDetailActivity open(boolean fromNotify) {
        Intent intent = new Intent(context, EmojiDetailActivity.class);
        intent.putExtra("param_name", StickerPackLoader.loadStickerPack(context, 1));
        if (fromNotify) {
            intent.putExtra("from_notify", true);
        }
        EmojiDetailActivity activity = Robolectric.buildActivity(EmojiDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Installs only a bare package named com.whatsapp with no providers, which is enough for a
     * package lookup to find it.
     */
    private void installWhatsApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Reads a view's text as a String; a missing id or a view that is not a TextView throws rather
     * than returning null.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
