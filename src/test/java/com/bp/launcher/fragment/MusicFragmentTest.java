/*
 * Checks the music page of the home screen together with its song picker. A fake MediaStore
 * provider supplies the audio rows, and ShadowMediaPlayer records each data source the player
 * opens. The test walks from picking a song through next, previous, pause, seeking and resuming.
 * Picking goes through a real MusicListActivity built from the intent the page started, and its
 * result is fed back into the home activity by hand. The last part counts live threads running
 * MusicFragment$ProgressPoller code to check that only one poller remains, and none after the
 * activity is destroyed.
 */
package com.bp.launcher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.MusicListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The music page (workspace page 2) with MusicListActivity. */
@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {

    /** The device's audio rows as MediaStore gives them: title, artist, file, duration, is_music. */
    public static class DeviceAudio extends ContentProvider {
        /**
         * Answers every query with the same four rows, whatever the URI, selection or sort. Each
         * row also gets ALBUM_ID 7, and values for columns outside the caller's projection are
         * skipped by RowBuilder.add(String, Object).
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.IS_MUSIC};
            // Only three songs reach the list, so the Ringtone row with IS_MUSIC 0 is left out.
            // The list order alpha, Beta, Gamma shows a sort that ignores case, because a plain
            // code-point order would put alpha last.
            Object[][] rows = {
                    {1, "Beta", "Bee", "/sdcard/Music/beta.mp3", 180000, 1},
                    {2, "alpha", "Ann", "/sdcard/Music/alpha.mp3", 200000, 1},
                    {3, "Ringtone", "Phone", "/sdcard/Ringtones/ring.ogg", 3000, 0},
                    {4, "Gamma", "Gus", "/sdcard/Music/gamma.mp3", 240000, 1}};
            for (Object[] row : rows) {
                MatrixCursor.RowBuilder builder = cursor.newRow().add(MediaStore.Audio.Media.ALBUM_ID, 7);
                for (int i = 0; i < columns.length; i++) {
                    builder.add(columns[i], row[i]);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() { return true; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Every data source handed to a media player, in order, appended by the media info provider
     * installed in the test.
     */
    private final List<DataSource> played = new ArrayList<>();
    private HomeActivity home;
    private View page;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showPage(int index) {
        home.getWorkspace().setCurrentItem(index, false);
        idle();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Reads which drawable resource the play button currently shows, through the drawable's
     * shadow.
     */
    private int playIcon() {
        return shadowOf(((ImageView) page.findViewById(R.id.iv_music_play)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int id) {
        page.findViewById(id).performClick();
        idle();
    }

    /**
     * Goes to page 3 and back to page 2 before reading the seek bar, so the value checked is what
     * the page sets when it is shown again.
     */
    private int progressAfterReshow() {
        showPage(3);
        showPage(2);
        return ((SeekBar) page.findViewById(R.id.player_seekbar)).getProgress();
    }

    @Test
    public void pickedSongPlaysAndTheControlsWorkOnTheList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers DeviceAudio under the MediaStore authority, so MediaStore audio queries made
        // by the app reach these fake rows.
        Robolectric.setupContentProvider(DeviceAudio.class, MediaStore.AUTHORITY);
        // Records each source and reports every one as 200000 ms long with zero preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200000, 0);
        });
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        showPage(2);
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicFragment) {
                page = f.getView();
            }
        }
        // Clears the starts made during setup, so the next started-for-result intent is the list
        // tap.
        shadowOf(home).clearNextStartedActivities();

        tap(R.id.iv_music_list);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MusicListActivity.class.getName(), pick.intent.getComponent().getClassName());
        MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, pick.intent).setup().get();
        RecyclerView songs = list.findViewById(R.id.rv_music_list);
        // The list fills after a delay; unlike the waiters in the other tests, this loop asserts
        // nothing itself and relies on the count check right after it.
        for (int i = 0; i < 200 && songs.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(3, songs.getAdapter().getItemCount());
        String titles = "";
        for (int i = 0; i < 3; i++) {
            titles += ((TextView) songs.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_tv_music_title)).getText() + " ";
        }
        assertEquals("alpha Beta Gamma ", titles);

        // Position 1 is Beta in the sorted list; the tap sets a result and finishes the picker.
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(list.isFinishing());
        // The picker's result does not reach the home activity by itself here, so it is delivered
        // by hand with the original request intent so the request matches.
        shadowOf(home).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        assertEquals("Beta", text(R.id.tv_music_title));
        assertEquals("Bee", text(R.id.tv_music_art));
        // The total time comes from the provider's 180000 ms, which shows as 3:00; the player's
        // 200000 ms would read 3:20.
        assertEquals("3:00", text(R.id.tv_music_totletime));
        // While a song plays the button shows music_stop, and after the pause below it shows
        // music_play.
        assertEquals(R.drawable.music_stop, playIcon());

        tap(R.id.iv_music_next);
        assertEquals("Gamma", text(R.id.tv_music_title));
        // Next wraps from the last song, Gamma, to the first, alpha, and previous from alpha wraps
        // back to Gamma.
        tap(R.id.iv_music_next);
        assertEquals("alpha", text(R.id.tv_music_title));
        tap(R.id.iv_music_pre);
        assertEquals("Gamma", text(R.id.tv_music_title));
        assertEquals(DataSource.toDataSource("/sdcard/Music/gamma.mp3"), played.get(played.size() - 1));
        // Four sources were opened in turn, Beta, Gamma, alpha and Gamma again, the last being
        // gamma.mp3.
        assertEquals(4, played.size());

        tap(R.id.iv_music_play);
        assertEquals(R.drawable.music_play, playIcon());
        SeekBar seekBar = page.findViewById(R.id.player_seekbar);
        // Calls the listener directly as if the user had dragged to 60000 ms, with fromUser true.
        // Five seconds of looper time while paused must leave the position at 60000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(60000, progressAfterReshow());

        tap(R.id.iv_music_play);
        assertEquals(R.drawable.music_stop, playIcon());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int progress = progressAfterReshow();
        // After resuming, five seconds of looper time move playback from 60000 to about 65000, so
        // the reading must fall in [65000, 66000).
        assertTrue(String.valueOf(progress), progress >= 65000 && progress < 66000);

        // Four songs were played: only the newest poller runs, and none once the paused page goes.
        Thread.sleep(3000);
        // The real sleeps give the pollers wall-clock time to end before threads are counted,
        // since they run on their own threads and not on the paused main looper.
        assertEquals(1, pollers());
        tap(R.id.iv_music_play);
        // Playback is paused first, then the activity goes through pause, stop and destroy, after
        // which no poller thread may remain.
        controller.pause().stop().destroy();
        Thread.sleep(3000);
        assertEquals(0, pollers());
    }

    /**
     * Counts live threads whose stack holds any frame of the nested ProgressPoller class. The
     * break counts each thread at most once, and a poller that is sleeping or blocked still shows
     * the frame.
     */
    private static int pollers() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(MusicFragment.class.getName() + "$ProgressPoller")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }
}
