/*
 * Lists the device's music from the MediaStore and returns the tapped song's position to the
 * caller. Once storage access is available, a CursorLoader queries audio, and onLoadFinished drops
 * rows not flagged as music and groups the songs by LabelUtils.getGroupKey of the title. It then
 * sorts the keys and refills the static HomeActivity.songs in that grouped order, recording where
 * each key starts. The adapter reads directly from HomeActivity.songs, the letter side bar scrolls
 * to a key's recorded start, and picking a row sets RESULT_OK with a position extra and closes.
 */
package com.bp.launcher.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.display.LabelUtils;
import com.bp.display.MusicUtils;
import com.bp.launcher.model.Song;
import com.bp.launcher.widget.DividerLinerItemDecorationTopAndBottom;
import com.bp.launcher.widget.LetterSideBar;
import com.bp.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import live.wallpaper.t910000536.R;

public class MusicListActivity extends LauncherBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {


    private SongAdapter adapter;
    private RecyclerView recyclerView;
    private LetterSideBar letterBar;
    private LinearLayoutManager layoutManager;
    /**
     * Requested with code 1, the code onRequestPermissionsResult checks.
     */
    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * onLoadFinished reads these columns by array index, so the order matters: index 9 must stay
     * IS_MUSIC, 0 the id, 1 the title.
     */
    private final String[] songColumns = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.IS_MUSIC,
    };

    /**
     * songsByLetter groups songs by first letter. letterPositions holds each letter's first index
     * in HomeActivity.songs, which the side bar jump relies on.
     */
    private HashMap<String, List<Song>> songsByLetter = new HashMap<>();
    private HashMap<String, Integer> letterPositions = new HashMap<>();
    private List<String> letters = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        setStatusBar(R.color.music_list_bg, true);

        // Below API 23 permissions are granted at install time, so the list is built at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
            } else {
                initList();
            }
        } else {
            initList();
        }
    }

    private void initList() {
        getSupportLoaderManager().initLoader(0, null, this);
        recyclerView = findViewById(R.id.rv_music_list);
        adapter      = new SongAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerLinerItemDecorationTopAndBottom());
        letterBar = findViewById(R.id.music_letterbar);
        letterBar.setOnLetterTouchListener(new LetterSideBar.OnLetterTouchListener() {
            @Override
            public void onLetterTouch(CharSequence letter, boolean touched, int touchedPos) {
                // The trimmed letter is the key into letterPositions; a letter with no songs gives
                // -1 and no scroll.
                String key = letter.toString().trim();
                int position = adapter.positionOfLetter(key);
                if (position >= 0) {
                    try {
                        layoutManager.scrollToPositionWithOffset(position, 0);
                        layoutManager.setStackFromEnd(true);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }


    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Rows come sorted by title descending, and that order survives inside each group even
        // though the groups themselves are sorted ascending.
        return new CursorLoader(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns,
                null, null, songColumns[1] + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor returns before HomeActivity.songs is touched, so any earlier list
        // stays shown.
        if (cursor == null) {
            return;
        }

        Logger.info("load data size = " + cursor.getCount());
        if (cursor.getCount() <= 0) {
            return;
        }
        songsByLetter.clear();
        cursor.moveToFirst();
        do {
            int isMusic = cursor.getInt(cursor.getColumnIndex(songColumns[9]));

            // continue in a do-while jumps to the moveToNext condition, so skipped rows still
            // advance the cursor.
            if (isMusic == 0) { //过滤无效音乐
                continue;
            }

            Song song = new Song();
            song.id = cursor.getInt(cursor.getColumnIndex(songColumns[0]));
            song.title = cursor.getString(cursor.getColumnIndex(songColumns[1]));
            song.album = cursor.getString(cursor.getColumnIndex(songColumns[2]));
            song.album_id = cursor.getInt(cursor.getColumnIndex(songColumns[3]));
            song.artist = cursor.getString(cursor.getColumnIndex(songColumns[4]));
            song.url = cursor.getString(cursor.getColumnIndex(songColumns[5]));
            song.display_name = cursor.getString(cursor.getColumnIndex(songColumns[6]));
            song.duration = cursor.getInt(cursor.getColumnIndex(songColumns[7]));
            song.size = cursor.getLong(cursor.getColumnIndex(songColumns[8]));
            String letter = LabelUtils.getGroupKey(song.title);
            if (songsByLetter.containsKey(letter)) {
                List<Song> songs = songsByLetter.get(letter);
                if (songs != null) {
                    songs.add(song);
                }
            } else {
                List<Song> songs = new ArrayList<>();
                songs.add(song);
                songsByLetter.put(letter, songs);
            }
        } while (cursor.moveToNext());

        letters.clear();
        // HashMap key order is not defined, which is why the keys are sorted next.
        for (String key : songsByLetter.keySet()) {
            letters.add(key);
        }

        Collections.sort(letters);

        // HomeActivity.songs is shared static state, cleared and rebuilt here in grouped order.
        HomeActivity.songs.clear();
        int position = 0;
        for (String letter : letters) {
            List<Song> songs = songsByLetter.get(letter);
            if (songs != null) {
                HomeActivity.songs.addAll(songs);
                // Each key's start is the running total of earlier groups; if A holds 3 songs and
                // B 2, A starts at 0, B at 3 and the next key at 5.
                letterPositions.put(letter, position);
                position = position + songs.size();
            }
        }
        // Shown when every row was filtered out as not music.
        if (HomeActivity.songs.size() == 0) {
            Toast.makeText(this, "No Songs", Toast.LENGTH_LONG).show();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishPage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial or any other request code closes the
        // page.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initList();
        } else {
            finishPage();
        }
    }


    private class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

        /**
         * Returns the recorded start index, or -1 for a letter with no songs.
         */
        public int positionOfLetter(String letter) {
            if (letterPositions != null && letterPositions.containsKey(letter)) {
                return letterPositions.get(letter);
            }
            return -1;
        }

        class SongViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView albumView;
            TextView durationView;

            public SongViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.item_tv_music_title);
                albumView = itemView.findViewById(R.id.item_tv_music_album);
                durationView = itemView.findViewById(R.id.item_tv_music_time);
            }
        }

        @NonNull
        @Override
        public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
            return new SongViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
            // Each bind reads the shared static list at that position, which onLoadFinished
            // rebuilt before notifying.
            final Song song = HomeActivity.songs.get(position);
            holder.titleView.setText(song.title);
            holder.albumView.setText(song.album);
            holder.durationView.setText(MusicUtils.formatDuration(song.duration));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // hand the chosen position back to the caller and close
                    Intent intent = new Intent();
                    // The position indexes HomeActivity.songs, which holds the sorted, grouped
                    // order shown here.
                    intent.putExtra("position", position);
                    setResult(RESULT_OK, intent);
                    finishPage();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the static list, so it changes whenever that list is rebuilt.
            return HomeActivity.songs.size();
        }
    }
}
