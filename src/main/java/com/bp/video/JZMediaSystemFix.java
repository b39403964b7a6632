/*
 * Plays Jzvd video through Android's MediaPlayer, running every player command on its own
 * HandlerThread. MediaPlayer callbacks are reposted through handler to the looper of the thread
 * that called prepare, and there they reach jzvd. Playback begins when the view's SurfaceTexture
 * becomes available: the first texture is kept in SAVED_SURFACE and triggers prepare, and later
 * textures are swapped for the saved one. start, pause, seekTo and setVolume do nothing until
 * prepare has created a player. release hands teardown to the media thread and clears the fields,
 * so a new prepare can follow.
 */
package com.bp.video;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.bp.util.Logger;

import java.lang.reflect.Method;
import java.util.Map;

public class JZMediaSystemFix extends JZMediaInterface implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Assigned on the media thread inside prepare and nulled by release on the caller's thread.
     * The getters below query it directly from whichever thread calls them.
     */
    public MediaPlayer mediaPlayer;

    public JZMediaSystemFix(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public long getCurrentPosition() {
        // Before prepare has created a player, or after release, the position is reported as 0.
        if (mediaPlayer != null){
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, final int percent) {
        // Before prepare has created handler, buffering and other player events are dropped. After
        // that they run on handler's looper rather than MediaPlayer's callback thread.
        if (handler != null && jzvd != null){
            handler.post(() -> {
                jzvd.setBufferProgress(percent);
            });
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (handler != null && jzvd != null){
            handler.post(() -> {
                jzvd.onCompletion();
            });
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, final int what, final int extra) {
        if (handler != null && jzvd != null){
            handler.post(() -> {
                jzvd.onError(what, extra);
            });
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, final int what, final int extra) {
        if (handler != null && jzvd != null) {
            handler.post(() -> {
                jzvd.onInfo(what, extra);
            });
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (handler != null && jzvd != null){
            handler.post(() -> {
                jzvd.onPrepared();
            });
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (handler != null && jzvd != null){
            handler.post(() -> {
                jzvd.onSeekComplete();
            });
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The first texture is saved and starts preparation. A later one, for example after the
        // view is re-created, is replaced by the saved texture, so the player keeps drawing into
        // its original surface without preparing again.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surfaceTexture;
            prepare();
        } else {
            if (jzvd != null) {
                jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false keeps TextureView from releasing the texture, which stays in
        // SAVED_SURFACE for the next onSurfaceTextureAvailable.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        if (handler != null && jzvd != null) {
            handler.post(() -> {
                jzvd.onVideoSizeChanged(width, height);
            });
        }
    }

    @Override
    public void pause() {
        // Posting to the media thread queues the pause behind prepare's setup task and any earlier
        // commands, so they run in call order.
        if (mMediaHandler != null && mMediaHandlerThread != null && mediaPlayer != null) {
            mMediaHandler.post(() -> {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            });
        }
    }

    @Override
    public void prepare() {
        // Tears down any earlier player and thread first, so one instance never holds two
        // MediaPlayers at once. The saved surface, which release clears, is kept for the new one.
        SurfaceTexture surfaceTexture = SAVED_SURFACE;
        release();
        SAVED_SURFACE = surfaceTexture;
        // Each prepare starts a fresh thread, because release quits the previous one after
        // releasing its player.
        mMediaHandlerThread = new HandlerThread("JZVD");
        mMediaHandlerThread.start();
        mMediaHandler = new Handler(mMediaHandlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    super.handleMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug( "JZMediaSystemFix media handle Message Error");
                }
            }
        };

        // A Handler made without a looper binds to the calling thread's looper, so jzvd callbacks
        // run on the thread that called prepare.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    super.handleMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("JZMediaSystemFix out handle Message Error");
                }
            }
        };

        // A failure anywhere in setup, including the reflective call, reaches onError, which
        // forwards MEDIA_ERROR_UNKNOWN to jzvd through handler.
        mMediaHandler.post(() -> {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(jzvd.jzDataSource.looping);
                mediaPlayer.setOnPreparedListener(JZMediaSystemFix.this);
                mediaPlayer.setOnCompletionListener(JZMediaSystemFix.this);
                mediaPlayer.setOnBufferingUpdateListener(JZMediaSystemFix.this);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnSeekCompleteListener(JZMediaSystemFix.this);
                mediaPlayer.setOnErrorListener(JZMediaSystemFix.this);
                mediaPlayer.setOnInfoListener(JZMediaSystemFix.this);
                mediaPlayer.setOnVideoSizeChangedListener(JZMediaSystemFix.this);
                Class<MediaPlayer> clazz = MediaPlayer.class;
                Method method = clazz.getDeclaredMethod("setDataSource", new Class[]{String.class, Map.class});
                // setDataSource(String, Map) is reached by reflection so the request headers in
                // headerMap go along with the URL. A failure in this block is reported to jzvd as
                // an error.
                method.invoke(mediaPlayer, jzvd.jzDataSource.getCurrentUrl().toString(), jzvd.jzDataSource.headerMap);
                // prepareAsync returns at once. onPrepared arrives later through the listener and
                // is then reposted to jzvd.
                mediaPlayer.prepareAsync();
                mediaPlayer.setSurface(new Surface(SAVED_SURFACE));
            } catch (Exception e) {
                e.printStackTrace();
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }

        });
    }

    @Override
    public void setSpeed(float speed) {
        // PlaybackParams exists only from API 23, so on older devices the speed is left unchanged.
        // This call runs on the caller's thread, not the media thread.
        if (mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
            playbackParams.setSpeed(speed);
            mediaPlayer.setPlaybackParams(playbackParams);
        }
    }

    @Override
    public void release() {
        // With no player, release does nothing and SAVED_SURFACE is kept. Otherwise the player and
        // thread are copied into locals, so the posted task tears down these objects even if a
        // later prepare replaces the fields first.
        if (mMediaHandler != null && mMediaHandlerThread != null && mediaPlayer != null) {
            final HandlerThread tmpHandlerThread = mMediaHandlerThread;
            final MediaPlayer tmpMediaPlayer = mediaPlayer;
            SAVED_SURFACE = null;
            mMediaHandler.post(() -> {
                tmpMediaPlayer.setSurface(null);
                tmpMediaPlayer.release();
                // Quitting the thread comes last in the task, so releasing the player is the final
                // work on that looper.
                tmpHandlerThread.quit();
            });
            mediaPlayer = null;
        }
    }

    @Override
    public void seekTo(long time) {
        if (mMediaHandler != null && mMediaHandlerThread != null && mediaPlayer != null) {
            mMediaHandler.post(() -> {
                try {
                    if (mediaPlayer != null) {
                        // A seek issued while the player is in a state that does not allow seeking
                        // throws IllegalStateException, which is printed and ignored.
                        mediaPlayer.seekTo((int) time);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void setSurface(Surface surface) {
        // Unlike the other commands, this one runs on the caller's thread.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Only the handler and player are checked here, not the thread.
        if (mMediaHandler != null && mediaPlayer != null) {
            mMediaHandler.post(() -> {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(leftVolume, rightVolume);
                }
            });
        }
    }

    @Override
    public void start() {
        if (mMediaHandler != null && mMediaHandlerThread != null && mediaPlayer != null) {
            mMediaHandler.post(() -> {
                if (mediaPlayer != null){
                    mediaPlayer.start();
                }
            });
        }
    }
}
