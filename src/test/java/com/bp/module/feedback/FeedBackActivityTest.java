/*
 * Drives FeedBackActivity through its checks and one successful send. A commit with an empty
 * description is rejected. Three images are then attached by answering each ACTION_PICK with a
 * file URI. A malformed contact is rejected, and a valid one is sent. After each rejected commit
 * the test checks that the server's "posted" directory does not exist. After the activity
 * finishes, the test expects exactly one submission folder holding fields.txt and three picture
 * files.
 */
package com.bp.module.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.bp.host.ContentServerRule;
import com.bp.module.feedback.widget.FeedbackAddView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void sendsTextContactAndImages() throws Exception {
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity activity = controller.get();
        // Storage permissions are granted before any image is picked.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test reads this directory under the server's data folder to see what was received,
        // and treats its absence as nothing sent.
        File posted = new File(server.getDataDir(), "posted");
        ((EditText) activity.findViewById(R.id.edit_connect)).setText("user@example.com");

        // The contact is filled in but the description is empty, so the empty-input hint is
        // expected and nothing is posted.
        click(activity, R.id.btn_commit);
        assertEquals(activity.getString(R.string.hint_input_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(posted.exists());

        File picture = new File(server.getDataDir(), "files/theme1.png");
        int[] slots = {R.id.feed_add_0, R.id.feed_add_1, R.id.feed_add_2};
        for (int slot : slots) {
            FeedbackAddView addView = activity.findViewById(slot);
            assertEquals(View.VISIBLE, addView.getVisibility()); // shown once the slot before it holds an image
            click(addView.addImage);
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // This delivers a successful pick result for the recorded intent. The same server
            // file, theme1.png, is used for all three slots.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            waitFor(addView::hasImage);
        }

        ((EditText) activity.findViewById(R.id.edit_des)).setText("The clock widget stops");
        ((EditText) activity.findViewById(R.id.edit_connect)).setText("user at example");
        click(activity, R.id.btn_commit);
        assertEquals(activity.getString(R.string.hint_input_valid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(posted.exists());
        ((EditText) activity.findViewById(R.id.edit_connect)).setText("user@example.com");
        click(activity, R.id.btn_commit);
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // The screen has already finished, so the controller is taken through the rest of its
        // lifecycle before the files are inspected.
        controller.pause().stop().destroy();

        File[] sent = posted.listFiles();
        assertEquals(1, sent.length);
        String fields = new String(Files.readAllBytes(new File(sent[0], "fields.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(fields, fields.contains("feed_content=The clock widget stops")
                && fields.contains("contact_info=user@example.com") && fields.contains("contact_method=0"));
        // Each picture file is named pic(i+1)-feedback_i.jpg. For example, i=0 gives
        // pic1-feedback_0.jpg and i=2 gives pic3-feedback_2.jpg.
        for (int i = 0; i < 3; i++) {
            assertTrue(new File(sent[0], "pic" + (i + 1) + "-feedback_" + i + ".jpg").length() > 0);
        }
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        // Runs the main-thread work posted by the click, so toasts and pick intents exist before
        // the caller asserts on them.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls up to 200 times. Each round sleeps 50 ms in real time and advances the main looper by
     * 50 ms, so delayed posts also run; that is about 10 seconds at most. The final assert checks
     * the condition once more, so a timeout fails with a message.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
