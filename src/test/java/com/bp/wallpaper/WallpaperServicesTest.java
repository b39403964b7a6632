/*
 * Checks the wallpaper services against the settings held by SettingsProvider. A scene service
 * reports the scene it loads as a "load_sence" broadcast with code 101 and the folder in "data".
 * It does this only for a folder that holds lwp.xml, taking the applied folder or the preview
 * folder by preview mode, depending on the service class. The video service plays the file stored
 * as the applied resource path, looping and muted. Engines are driven by hand: the surface is
 * created, then the main looper is idled so posted work runs. The player inside
 * VideoWallpaperService's engine is read by reflection.
 */
package com.bp.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.bp.base.prefs.wallpaper.SettingsProvider;
import com.bp.service.VideoWallpaperService;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServicesTest {
    @Test
    public void cocosServicesLoadTheAppliedSceneAndVideoServicesLoopTheAppliedVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The singleton's settings carry over from step to step within this test, so the order of
        // the set calls below matters.
        SettingsProvider settings = SettingsProvider.getInstance(app);
        // No scene set yet, and then a folder without lwp.xml: nothing is reported loaded.
        settings.setPreviewMode(false);
        // No folder has been stored yet.
        assertEquals(List.of(), scenesLoaded(app, LivewWallpaperService.class));
        String applied = sceneDir(app, "applied");
        String preview = sceneDir(app, "preview");
        // The boolean picks which path is stored: false for the applied folder, true for the
        // preview folder.
        settings.setResDirPath(false, applied);
        settings.setResDirPath(true, preview);
        // Both folders exist but neither holds lwp.xml yet.
        assertEquals(List.of(), scenesLoaded(app, LivewWallpaperService.class));
        Files.write(Paths.get(applied, "lwp.xml"), "<lwp/>".getBytes());
        Files.write(Paths.get(preview, "lwp.xml"), "<lwp/>".getBytes());
        // Outside preview mode, LivewWallpaperService loads the applied folder. The path must
        // match the stored string exactly, trailing separator included.
        assertEquals(List.of(applied), scenesLoaded(app, LivewWallpaperService.class));
        settings.setPreviewMode(true);
        // In preview mode, LivewWallpaperService1 reports the preview folder.
        assertEquals(List.of(preview), scenesLoaded(app, LivewWallpaperService1.class));

        File video = new File(app.getFilesDir(), "wallpaper.mp4");
        // Relative to the working directory the tests run in.
        Files.copy(Paths.get("stubs/server-data/files/video1.mp4"), video.toPath());
        // The video is stored under the same applied resource path setting the scene folder used.
        settings.setResDirPath(false, video.getAbsolutePath());
        settings.setPreviewMode(false);
        WallpaperService service = Robolectric.buildService(VideoWallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idle();
        // The engine's videoPlayer field holds the helper object whose player field is the
        // ExoPlayer.
        SimpleExoPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "videoPlayer"), "player");
        assertEquals(Uri.fromFile(video), player.getCurrentMediaItem().playbackProperties.uri);
        assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
        assertTrue(player.getPlayWhenReady());
        engine.onVisibilityChanged(true);
        // Becoming visible leaves the player muted.
        assertEquals(0f, player.getVolume(), 0f);

        // Surface gone before the player was made: the player made later is released too.
        WallpaperService.Engine brief = service.onCreateEngine();
        // Destroyed before the looper is idled, so the player is still to be made when the surface
        // goes.
        brief.onSurfaceCreated(brief.getSurfaceHolder());
        brief.onSurfaceDestroyed(brief.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idle();
        // After the posted creation runs, the helper is left with no player.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(brief, "videoPlayer"), "player"));
    }

    private static String sceneDir(Application app, String name) {
        // For example, "applied" gives the folder files/applied/lwp under the app's files folder.
        File dir = new File(app.getFilesDir(), name + "/lwp/");
        dir.mkdirs();
        // Returned with a trailing separator. This is the form the tests store and then expect
        // back in the broadcast.
        return dir.getAbsolutePath() + File.separator;
    }

    private static List<String> scenesLoaded(Application app, Class<? extends WallpaperService> serviceClass) {
        // Drops broadcasts from earlier calls, so the list holds only what this service sends.
        shadowOf(app).clearBroadcastIntents();
        WallpaperService service = Robolectric.buildService(serviceClass).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idle();
        List<String> dirs = new ArrayList<>();
        // Keeps the folder of each scene-load broadcast with code 101. If the service sent none,
        // the list is empty.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("load_sence".equals(intent.getAction()) && intent.getIntExtra("code", 0) == 101) {
                dirs.add(intent.getStringExtra("data"));
            }
        }
        return dirs;
    }
}
