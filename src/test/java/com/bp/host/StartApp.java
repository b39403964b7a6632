/*
 * Starts the app from the launcher activity in its manifest and follows it for up to two screens,
 * where the second screen is whichever activity the first one starts. Each screen is built with
 * setup and given three seconds of main-looper time. It is then drawn into a PNG and its class is
 * printed. After that the test waits up to thirty simulated seconds for the screen to start
 * another activity or to finish. The content server rule stays up for the whole run.
 */
package com.bp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): runs the app in Robolectric from the manifest's launcher activity
 * with the content server up, follows it to the screen it opens next, prints each screen's class
 * and writes a PNG of each to the folder named by the system property "screens".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no "screens" property the folder is target/screens. The result of mkdirs is
        // ignored, and a folder that already exists is left as it is.
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends after the second screen. It also ends early when no intent is left, as
        // when a screen finishes without starting another, because getNextStartedActivity then
        // returns null.
        for (int n = 1; intent != null && n <= 2; n++) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
            // Gives delayed work posted by the screen three seconds of main-looper time before the
            // picture is taken.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // A file is named by step number and simple class name: step 1 with class Foo becomes
            // 1-Foo.png. A later run therefore overwrites the earlier files.
            write(screen, new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
            intent = shadowOf(screen).getNextStartedActivity();
            // Polls one simulated second at a time, up to thirty times. It stops early once an
            // intent appears or the screen is finishing.
            for (int second = 0; second < 30 && intent == null && !screen.isFinishing(); second++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                intent = shadowOf(screen).getNextStartedActivity();
            }
        }
    }

    private static void write(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The decor view must already be laid out, which setup does. A zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen.getClass().getName() + " -> " + file);
    }
}
