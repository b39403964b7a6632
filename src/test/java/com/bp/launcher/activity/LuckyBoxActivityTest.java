/*
 * Robolectric test of LuckyBoxActivity, a spinning wheel that stops on a reward from the content
 * server. The test cuts the server's reward file down to its first entry so the draw has one
 * outcome, taps go, and moves the main looper clock until the reward card shows. It then checks
 * that applying the reward opens IconsActivity with that icon pack and closes the box.
 */
package com.bp.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bp.host.ContentServerRule;
import com.bp.model.IconModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import live.wallpaper.t910000536.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuckyBoxActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void goSpinsAndStopsOnTheServerRewardWhoseApplyOpensIt() throws Exception {
        // one reward only, so every draw gives the icon pack
        File rewards = new File(server.getDataDir(), "luckybox.json");
        String all = new String(Files.readAllBytes(rewards.toPath()), StandardCharsets.UTF_8);
        // Keeps the text up to the first "}," plus the closing brace and adds "]"; for example
        // [{a},{b}] becomes [{a}]. This holds only if the first entry has no "}," inside it.
        Files.write(rewards.toPath(), (all.substring(0, all.indexOf("},") + 1) + "]").getBytes(StandardCharsets.UTF_8));

        LuckyBoxActivity box = Robolectric.buildActivity(LuckyBoxActivity.class).setup().get();
        View result = box.findViewById(R.id.lucky_box_result);
        View go = box.findViewById(R.id.iv_go);
        assertEquals(View.GONE, result.getVisibility());
        go.performClick();
        // The go button stays disabled while the wheel turns, so the wheel cannot be started twice
        // at once.
        assertFalse(go.isEnabled());
        assertNotNull(box.findViewById(R.id.iv_roate).getAnimation());
        // the wheel turns 2 to 5 s, then the reward card shows
        waitFor(() -> {
            // The wheel runs on the main looper's clock, so each poll moves that clock 100 ms
            // forward instead of waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return result.getVisibility() == View.VISIBLE;
        });
        // The go button is enabled again once the reward card is shown.
        assertTrue(go.isEnabled());

        box.findViewById(R.id.reward_apply).performClick();
        Intent next = shadowOf(box).getNextStartedActivity();
        assertEquals(IconsActivity.class.getName(), next.getComponent().getClassName());
        // The reward is passed to IconsActivity as a Parcelable under "iconModel", with the title
        // and id from the single entry kept in the file.
        IconModel icon = next.getParcelableExtra("iconModel");
        assertEquals("Ruby Icons", icon.title);
        assertEquals(1002, icon.iconId);
        assertTrue(box.isFinishing());
    }

    /**
     * Polls up to 200 times with a 50 ms sleep and a main looper idle between checks, then fails
     * with a message if the condition is still false.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
