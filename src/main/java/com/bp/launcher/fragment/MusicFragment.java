/*
 * A music player page: taps on the previous, play/pause, next and list buttons drive one
 * MediaPlayer. It plays entries from the shared HomeActivity.songs list by index. playSong resets
 * the player and fills in the title, artist, duration and cover. It then prepares and starts the
 * track synchronously, starts a background ProgressPoller whose position messages progressHandler
 * writes onto the seek bar and elapsed time, and starts an endless cover rotation. currentIndex,
 * trackFinished and poller are shared between the click handlers, the completion listener and the
 * poller thread. The player exists only between onCreate and releasePlayer, so every playback path
 * relies on running inside that span.
 */
package com.bp.launcher.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bp.BpApplication;
import com.bp.util.BitmapUtils;
import com.bp.display.MusicUtils;
import com.bp.display.UiUtils;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.MusicListActivity;
import com.bp.launcher.model.Song;
import com.bp.util.EventTracker;
import com.bp.util.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import live.wallpaper.t910000536.R;

public class MusicFragment extends PageFragment implements View.OnClickListener {
    /**
     * Created in onCreate and set back to null by releasePlayer, which onDestroy calls.
     */
    private MediaPlayer mediaPlayer = null;
    private ImageView playButton;
    private ImageView playerGifView;
    private View rootView;
    private TextView titleText;
    private TextView artistText;
    private CircleImageView coverView;
    private SeekBar seekBar;
    private TextView totalTimeText;
    private TextView elapsedTimeText;
    private Song currentSong;
    /**
     * Index into HomeActivity.songs of the song last asked to play; the poller thread reads it as
     * well.
     */
    private int currentIndex;
    /**
     * Set once the list button has been tapped; after that, a play tap with an empty list shows a
     * toast instead of reopening the list.
     */
    private boolean listOpened = false;
    /**
     * Set by the completion listener and cleared by playSong; while true the running poller leaves
     * its loop.
     */
    private boolean trackFinished;
    /**
     * Volatile because the poller thread compares itself with this field on every pass, so a
     * replacement or null written here on the main thread must become visible to it.
     */
    private volatile ProgressPoller poller;
    /**
     * Rebuilt by each playSong; the click and skip paths pause or resume whichever animator is
     * current.
     */
    private ValueAnimator rotateAnimator;
    /**
     * Measured cover size, 0 until the first layout pass has run; playSong substitutes 178dp while
     * it is still 0.
     */
    private int coverWidth;
    private int coverHeight;

    /**
     * play mode
     * 0 play one by one
     * 1 single cycle
     * 2 random play
     */
    private int playMode = 0;

    /**
     * skip direction
     * 0 default
     * 1 back
     * 2 forward
     */
    private int skipDirection = 0;

    /**
     * False until the first selectSong; it decides whether a play tap starts song 0 or resumes the
     * paused player.
     */
    private boolean playbackStarted = false;


    /**
     * msg.what carries the player position from the poller; it is used both as text and as seek
     * bar progress, so it shares its scale with currentSong.duration, which playSong sets as the
     * bar's maximum.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            elapsedTimeText.setText(MusicUtils.formatDuration(msg.what));
            seekBar.setProgress(msg.what);
        }
    };

    /**
     * init view
     */
    private void initViews() {
        rootView.findViewById(R.id.iv_music_list).setOnClickListener(this);
        rootView.findViewById(R.id.iv_music_pre).setOnClickListener(this);
        rootView.findViewById(R.id.iv_music_next).setOnClickListener(this);
        playButton = (ImageView) rootView.findViewById(R.id.iv_music_play);
        playButton.setOnClickListener(this);
        playerGifView = (ImageView) rootView.findViewById(R.id.iv_player_gif);
        coverView = (CircleImageView) rootView.findViewById(R.id.iv_music_cover);
        // The post defers the read until after layout; read directly here, getWidth and getHeight
        // would still be 0.
        coverView.post(new Runnable() {
            @Override
            public void run() {
                coverWidth = coverView.getWidth();
                coverHeight = coverView.getHeight();
                Logger.info("iv Cover size = " + coverWidth + "*" + coverHeight);
            }
        });

        seekBar = rootView.findViewById(R.id.player_seekbar);
        // The bar stays inactive until playSong loads a song.
        seekBar.setActivated(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player; setProgress calls from progressHandler
                // arrive with fromUser false, so they do not feed back into seekTo.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        totalTimeText = rootView.findViewById(R.id.tv_music_totletime);
        elapsedTimeText = rootView.findViewById(R.id.tv_music_time);
        titleText = rootView.findViewById(R.id.tv_music_title);
        // Labels start blank until the first song is loaded.
        titleText.setText("");
        artistText = rootView.findViewById(R.id.tv_music_art);
        artistText.setText("");
    }

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    private void openSongList() {
        Intent intent = new Intent(getContext(), MusicListActivity.class);
        // The request code REQUEST_MUSIC is what the hosting activity sees in onActivityResult.
        // Without an Activity context nothing is opened.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, HomeActivity.REQUEST_MUSIC);
            ((Activity) context).overridePendingTransition(org.cocos2dx.lib.R.anim.activity_right_in, org.cocos2dx.lib.R.anim.activity_out_none);
        }

    }

    /**
     * An index outside 0..size-1 is clamped to 0; for example, index 5 in a five-song list plays
     * song 0. The three try blocks are separate, so a failing cover load does not stop playback,
     * and the poller and animator are started after them in any case.
     */
    private void playSong(int songIndex) {
        try {
            if (songIndex >= HomeActivity.songs.size()) {
                songIndex = 0;
            } else if (songIndex <= -1) {
                songIndex = 0;
            }

            currentSong = HomeActivity.songs.get(songIndex);

            // A null song or empty url returns before reset, so the current track keeps playing
            // and no new poller or animator is started.
            if (currentSong == null || TextUtils.isEmpty(currentSong.url)) {
                return;
            }
            trackFinished = false;
            playButton.setImageResource(R.drawable.music_stop);
            // reset returns the player to the idle state, where setDataSource may be called again.
            mediaPlayer.reset();

            seekBar.setActivated(true);
            seekBar.setMax(currentSong.duration);
            seekBar.setProgress(0);
            titleText.setText(currentSong.title);
            totalTimeText.setText(MusicUtils.formatDuration(currentSong.duration));
            artistText.setText(currentSong.artist);
        } catch (Exception e) {
            Logger.error(e);
        }

        try {
            Bitmap bitmap = MusicUtils.getAlbumArt(getContext(),currentSong.id, currentSong.album_id);
            if (bitmap != null) {
                // Before measurement the cover is scaled for a 178dp square; in either case the
                // bitmap is scaled 10 pixels larger than the view on each side.
                if (coverWidth == 0) {
                    coverWidth = UiUtils.dpToPx(178.0F);
                }
                if (coverHeight == 0) {
                    coverHeight = UiUtils.dpToPx(178.0F);
                }
                coverView.setImageBitmap(BitmapUtils.scaleBitmap(bitmap, coverWidth + 10, coverHeight + 10));
            } else {
                coverView.setImageResource(R.drawable.music_default_cover);
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        try {
            mediaPlayer.setDataSource(currentSong.url);
            // prepare blocks the calling thread until the source is ready; when a button tap
            // triggers this, that is the main thread.
            mediaPlayer.prepare();
            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Marks the track finished so the running poller exits, then picks the next
                    // index according to playMode.
                    if (!mediaPlayer.isPlaying()) {
                        trackFinished = true;
                        playNextOnCompletion();
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e);
        }

        // Each call starts a new poller thread; the one before it stops, as only the newest keeps
        // polling.
        poller = new ProgressPoller();
        new Thread(poller).start();

        // Each animator starts again from 0 degrees; skipTrack and playNextOnCompletion pause the
        // previous one before calling playSong.
        rotateAnimator = ObjectAnimator.ofFloat(coverView,"rotation",0f,360.0f);
        rotateAnimator.setDuration(8 * 1000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.start();
    }

    /**
     * Moves to the previous or next song according to skipDirection and plays it.
     */
    private void skipTrack() {
        try {
            // Only playMode 0 is handled here, so in modes 1 and 2 the skip buttons change
            // nothing. With four songs, back from index 0 goes to 3 and forward from 3 goes to 0.
            if (playMode == 0) {
                // The last index is tested first, so with a single song index 0 lands here: back
                // stays at 0 and forward wraps to 0.
                if (currentIndex == HomeActivity.songs.size() - 1) {
                    if (skipDirection == 1) {
                        if (HomeActivity.songs.size() > 1) {
                            currentIndex = currentIndex -1;
                        } else {
                            currentIndex = 0;
                        }
                    } else if (skipDirection == 2) {
                        currentIndex = 0;
                    }
                } else if (currentIndex == 0) {
                    if (skipDirection == 1) {
                        currentIndex = HomeActivity.songs.size() -1;
                    } else if (skipDirection == 2) {
                        currentIndex = currentIndex + 1;
                    }
                } else {
                    if (skipDirection == 1) {
                        currentIndex = currentIndex - 1;
                    } else if (skipDirection == 2) {
                        currentIndex = currentIndex + 1;
                    }
                }

                if (rotateAnimator != null) {
                    rotateAnimator.pause();
                }

                playSong(currentIndex);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }


    /**
     * In mode 0 the index advances and wraps from the last song to 0, mode 1 replays the same
     * index, and mode 2 draws a random one. Every mode ends in playSong.
     */
    private void playNextOnCompletion() {
        try {
            if (playMode == 0) {
                if (currentIndex == HomeActivity.songs.size() - 1) {
                    currentIndex = 0;
                    rotateAnimator.pause();
                } else {
                    currentIndex = currentIndex + 1;
                    mediaPlayer.reset();
                    rotateAnimator.pause();
                }
            } else if (playMode == 1) {
                rotateAnimator.pause();
            } else if (playMode == 2) {
                // The random index lies in [0, size); for example, Math.random() returning 0.73
                // with five songs gives (int) 3.65 = 3. The draw can repeat the current song.
                currentIndex = (int) (Math.random() * HomeActivity.songs.size());
                mediaPlayer.reset();
                rotateAnimator.pause();
            }

            playSong(currentIndex);
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    @Override
    public void onPageShown() {
        // There is nothing to refresh until a song has been loaded and while the player is
        // released.
        if (mediaPlayer == null || currentSong == null) {
            return;
        }
        // Resyncs the bar with the player when the page returns, instead of waiting up to 2
        // seconds for the next poller message.
        seekBar.setMax(currentSong.duration);
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        totalTimeText.setText(MusicUtils.formatDuration(currentSong.duration));
    }

    /**
     * The first call plays and then marks playback as started. Later calls pause any running track
     * and its rotation before switching, and playSong then sets the stop icon again.
     */
    public void selectSong(int currentIndex) {
        if (!playbackStarted) {
            this.currentIndex = currentIndex;
            playSong(currentIndex);
            playbackStarted = true;
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                rotateAnimator.pause();
                playButton.setImageResource(R.drawable.music_play);
            }
            this.currentIndex = currentIndex;
            playSong(currentIndex);
        }
    }

    public void releasePlayer() {
        // The player is released whether it plays or not, and the poller stops.
        poller = null;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // With the field null, onPageShown skips its refresh after release.
            mediaPlayer = null;
        }
    }

    /**
     * Posts the playback position every 2 seconds until trackFinished is set, a newer poller takes
     * over or the current slot becomes null. The index bound is checked only once, before the loop.
     */
    class ProgressPoller implements Runnable {
        @Override
        public void run() {
            try {
                if (currentIndex <= HomeActivity.songs.size() - 1) {
                    // The list lookup throws once the list shrinks below currentIndex; the outer
                    // catch then logs the exception and ends this poller.
                    while (!trackFinished && poller == this && HomeActivity.songs.get(currentIndex) != null) {
                        try {
                            // The sleep comes before each post, so the first update arrives about
                            // 2 seconds after the song starts.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progressHandler.sendEmptyMessage(mediaPlayer.getCurrentPosition());
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_music_pre:
                // Skips are ignored on an empty list because skipTrack indexes into it.
                if (HomeActivity.songs.size() > 0) {
                    skipDirection = 1;
                    skipTrack();
                }
                break;
            case R.id.iv_music_play:
                EventTracker.logEvent("L_DeskTop", "Music_Play_Click", BpApplication.getContext().getPackageName(), 0L);
                try {
                    // With no songs, the first tap opens the list and later taps, after the list
                    // has been opened, only show a toast.
                    if (HomeActivity.songs.size() == 0) {
                        if (listOpened) {
                            Toast.makeText(BpApplication.getContext(), "No Songs", Toast.LENGTH_SHORT).show();
                        } else {
                            openSongList();
                        }
                        return;
                    }

                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        if (rotateAnimator != null) {
                            rotateAnimator.pause();
                        }
                        playButton.setImageResource(R.drawable.music_play);
                    } else {
                        if (!playbackStarted) {
                            // Starting through selectSong rather than playSong sets
                            // playbackStarted, so the next tap resumes instead of restarting.
                            selectSong(0);
                        } else {
                            mediaPlayer.start();
                            if (rotateAnimator != null) {
                                rotateAnimator.resume();
                            }
                            playButton.setImageResource(R.drawable.music_stop);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;
            case R.id.iv_music_next:
                if (HomeActivity.songs.size() > 0) {
                    skipDirection = 2;
                    skipTrack();
                }
                break;
            case R.id.iv_music_list:
                openSongList();
                // Set after opening, so this same tap does not already count as a previous
                // opening.
                listOpened = true;
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is tied to the fragment's lifetime, not the view's; onDestroy releases it.
        mediaPlayer = new MediaPlayer();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.player_page, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            // The fragment removes itself once its view is gone; commitAllowingStateLoss lets this
            // commit run even after the activity state has been saved.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
