/*
 * Plays one video through ExoPlayer onto a caller-supplied Surface, behind the PlayerBase calls.
 * prepare() first queues teardown of any earlier player via release(), then posts a task to the
 * main looper that builds the player, picks an HLS or local-file source from the url, loops it and
 * starts playback. The player field is assigned and cleared only inside tasks posted to
 * mainHandler. Player callbacks update playState through progressHandler, and resume() reads it,
 * so resume() has no effect until a ready-state callback has recorded a pause.
 */
package com.bp.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.Nullable;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.bp.global.base.app.AppContextHolder;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;

import org.cocos2dx.lib.R;

public class ExoVideoPlayer extends PlayerBase implements Player.EventListener, VideoListener {
    /**
     * Used as a network address when it contains ".m3u8"; any other value is treated as a local
     * file path.
     */
    private final String url;
    private SimpleExoPlayer player;
    // 5 while playing, 6 while paused
    private int playState;
    private String tag = "ExVideoPlayer";
    /**
     * Stays null until prepare()'s posted task runs; only buffering callbacks, which come later,
     * post it.
     */
    private Runnable progressRunnable;

    public ExoVideoPlayer(String url) {
        this.url = url;
    }

    @Override
    public void pause() {
        // Runs on the calling thread, unlike resume(), which posts. playState is not set here; the
        // READY callback with playWhenReady false records the pause.
        if (player != null && player.isPlaying()) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void prepare(Surface surface) {
        Log.e(tag, "prepare");
        Context context = AppContextHolder.getContext();
        // The old mainHandler and the new one share the main looper, so the teardown task queued
        // here runs before the creation task posted below.
        release();
        playerThread = new HandlerThread("JZVD");
        playerThread.start();
        mainHandler = new Handler(context.getMainLooper());
        // The no-argument Handler binds to the looper of the thread calling prepare(), so that
        // thread must have one.
        progressHandler = new Handler();

        // Building happens on the main looper, so the player's callbacks are delivered there too.
        // Any exception is printed and the player may stay null.
        mainHandler.post(() -> {
            try {
                // Create a default TrackSelector
                AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                DefaultTrackSelector trackSelector= new DefaultTrackSelector(context, trackSelectionFactory);

                // Buffers at least 360000 ms and at most 600000 ms of media. Playback starts after
                // 1000 ms is buffered, or after 5000 ms following a rebuffer. No byte target is
                // set, and time is not given priority over size.
                DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                        .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                        .setBufferDurationsMs(360000, 600000, 1000, 5000)
                        .setPrioritizeTimeOverSizeThresholds(false).setTargetBufferBytes(C.LENGTH_UNSET).build();

                // Bandwidth Meter to measure device bandwidth
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
                DefaultRenderersFactory renderFactory = new DefaultRenderersFactory(context);
                player = new SimpleExoPlayer.Builder(context, renderFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();

                // Fills the surface and crops whatever overflows, instead of letterboxing.
                player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

                // Setting up media source
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getResources().getString(R.string.app_name)));
                MediaSource videoSource;
                // The check matches anywhere in the string. "a/b.m3u8?q=1" goes to HLS;
                // "/sdcard/v.mp4" goes to the progressive branch.
                if (url.contains(".m3u8")) {
                    videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
                } else {
                    ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                    // The string is wrapped as a file URI, so this branch reads only local paths.
                    videoSource = mediaSourceFactory.createMediaSource(Uri.fromFile(new File(url)));
                }

                player.addListener(this);
                Log.e(tag, "URL Link = " + url);
                 //Preparing player with given source
                 player.addVideoListener(this);
                 // Loops the single item, so playback restarts instead of ending.
                 player.setRepeatMode(Player.REPEAT_MODE_ONE);
                 player.prepare(videoSource);

                 player.setPlayWhenReady(true);
                 // Callbacks come in later main-looper messages, so this runnable exists before
                 // any buffering callback posts it.
                 progressRunnable = new ProgressPoller();
                 player.setVideoSurface(surface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void release() {
        // Nothing is released before prepare(), so calling release() first is a no-op.
        if (mainHandler != null && playerThread != null) {
            // Clears the shared static surface of JZMediaInterface as soon as teardown is
            // requested, before the posted task runs.
            JZMediaInterface.SAVED_SURFACE = null;
            // The player is read when the posted task runs, after the creation task that prepare()
            // posted before it, and before any that a later prepare() posts.
            HandlerThread thread = playerThread;
            mainHandler.post(() -> {
                try {
                    SimpleExoPlayer cp = player;
                    // The field is cleared before releasing, so guarded readers (pause, setVolume,
                    // resume's task, the poller) see null from here on.
                    player = null;
                    if (cp != null) {
                        cp.release();
                    }
                    thread.quit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void resume(){
        // Example: after pause(), a READY callback with playWhenReady false stores 6; this sets 5
        // at once and posts the restart.
        if (playState == Jzvd.STATE_PAUSE){
            if (player != null){
                playState = Jzvd.STATE_PLAYING;
                mainHandler.post(() -> {
                    // Checked again because a release task queued before this one may have cleared
                    // the player.
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                });
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.e(tag, "onPlayerStateChanged" + playbackState + "/ready=" + String.valueOf(playWhenReady));

        // The switch runs as a later message on progressHandler, not inside the callback.
        progressHandler.post(() -> {
            // 2 = buffering, 3 = ready
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    // Each transition into buffering posts the poller again, which then
                    // reschedules itself.
                    progressHandler.post(progressRunnable);
                    break;
                case Player.STATE_READY:
                    if (playWhenReady) {
                        playState = Jzvd.STATE_PLAYING;
                    } else {
                        playState = Jzvd.STATE_PAUSE;
                    }
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (player != null) {
            // ExoPlayer has one gain value, so only leftVolume is applied and rightVolume is
            // ignored.
            player.setVolume(leftVolume);
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    /**
     * This override and the other event overrides below forward to the interface defaults, so
     * these events are not handled here.
     */
    @Override
    @Deprecated
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onLoadingChanged(isLoading);
    }


    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.EventListener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.EventListener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Player.EventListener.super.onPlayerError(error);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }


    /**
     * Checks the buffered percentage every 300 ms and stops once the player is gone or fully
     * buffered. Example: 40 schedules another check; 100 removes any pending copies.
     */
    private class ProgressPoller implements Runnable {
        @Override
        public void run() {
            if (player == null) {
                return;
            }

            // keep polling until fully buffered
            if (player.getBufferedPercentage() < 100) {
                progressHandler.postDelayed(progressRunnable, 300);
            } else {
                progressHandler.removeCallbacks(progressRunnable);
            }
        }
    }
}
