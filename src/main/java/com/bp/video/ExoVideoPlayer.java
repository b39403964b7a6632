package com.bp.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.Nullable;

import cn.jzvd.JZMediaInterface;

import com.bp.common.app.context.AppContextHolder;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.d1.c_2;
import com.google.android.exoplayer2.d1.h_2;
import com.google.android.exoplayer2.k0;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.source.c0;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.k;
import com.google.android.exoplayer2.source.v;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.upstream.n;
import com.google.android.exoplayer2.upstream.p;
import com.google.android.exoplayer2.util.h0;
import com.google.android.exoplayer2.video.r;
import com.google.android.exoplayer2.w0;
import com.google.android.exoplayer2.x;
import com.google.android.exoplayer2.x0;
import com.google.android.exoplayer2.z;

import java.io.File;

import org.cocos2dx.lib.R;

public class ExoVideoPlayer extends PlayerBase implements n0.a_2, r {
    private final String url;
    private com.google.android.exoplayer2.w0 player;
    // 5 while playing, 6 while paused
    private int playState;
    private String tag = "ExVideoPlayer";
    private Runnable progressRunnable;

    public ExoVideoPlayer(String url) {
        this.url = url;
    }

    @Override
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.x(false);
        }
    }

    @Override
    public void prepare(Surface surface) {
        Log.e(tag, "prepare");
        Context context = AppContextHolder.getContext();
        // release() runs before the new thread and handlers are assigned, so it tears down the
        // previous player using the old handler and thread.
        release();
        playerThread = new HandlerThread("JZVD");
        playerThread.start();
        mainHandler = new Handler(context.getMainLooper());
        progressHandler = new Handler();

        // Player construction, source setup and start all run on the main looper; later player
        // calls in resume and release are posted to the same handler.
        mainHandler.post(() -> {
            try {
                // Create a default TrackSelector
                com.google.android.exoplayer2.d1.a_2.d_2 trackSelectionFactory = new com.google.android.exoplayer2.d1.a_2.d_2();
                c_2 trackSelector= new c_2(context, trackSelectionFactory);

                // Buffer bounds are passed in milliseconds: 360000 min and 600000 max (6 to 10
                // minutes), 1000 to start playback and 5000 after a rebuffer.
                x loadControl = new x.a_2()
                        .b(new m(true, 65536))
                        .c(360000, 600000, 1000, 5000)
                        .d(false).e(-1).a();

                // Bandwidth Meter to measure device bandwidth
                n bandwidthMeter = new n.b_2(context).a();
                z renderFactory = new z(context);
                player = new w0.b_2(context, renderFactory).d(trackSelector).c(loadControl).b(bandwidthMeter).a();

                player.B0(2);

                // Setting up media source
                com.google.android.exoplayer2.upstream.p dataSourceFactory = new p(context, h0.W(context, context.getResources().getString(R.string.app_name)));
                k videoSource;
                // Only URLs containing ".m3u8" are streamed as HLS; any other value is treated as
                // a local file path, so a remote non-HLS URL becomes a File URI.
                if (url.contains(".m3u8")) {
                    videoSource = new HlsMediaSource.Factory(dataSourceFactory).a(Uri.parse(url));
                } else {
                    com.google.android.exoplayer2.source.v.a_2 mediaSourceFactory = new v.a_2(dataSourceFactory);
                    videoSource = mediaSourceFactory.a(Uri.fromFile(new File(url)));
                }

                player.w(this);
                Log.e(tag, "URL Link = " + url);
                 //Preparing player with given source
                 player.p(this);
                 // Repeat mode 1 loops the current item, so playback never reaches an ended state
                 // on its own.
                 player.setRepeatMode(1);
                 player.v0(videoSource);

                 player.x(true);
                 progressRunnable = new ProgressPoller();
                 // The surface is attached after playback is requested; a null surface still plays
                 // but renders nothing.
                 player.a(surface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void release() {
        // Nothing is released unless all three exist, so calling release() before prepare() is a
        // no-op.
        if (mainHandler != null && playerThread != null && player != null) {
            JZMediaInterface.SAVED_SURFACE = null;
            // Local copies let the posted task release this player even after the field is nulled
            // or replaced by a later prepare().
            com.google.android.exoplayer2.w0 cp = player;
            HandlerThread thread = playerThread;
            mainHandler.post(() -> {
                try {
                    cp.x0();
                    thread.quit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            player = null;
        }
    }

    @Override
    public void resume(){
        // Resumes only from the paused state recorded by the ready callback; playState starts at
        // 0, so resume before the first ready event does nothing.
        if (playState == 6){
            if (player != null){
                playState = 5;
                mainHandler.post(()->player.x(true));
            }
        }
    }

    @Override
    public void y(boolean playWhenReady, int playbackState) {
        Log.e(tag, "onPlayerStateChanged" + playbackState + "/ready=" + String.valueOf(playWhenReady));

        // Runs on progressHandler, which was created on the thread that called prepare(), so
        // playState is written on that thread.
        progressHandler.post(() -> {
            // 2 = buffering, 3 = ready
            switch (playbackState) {
                case 2:
                    // Each buffering event starts another poll chain; removeCallbacks in the
                    // poller stops them all once fully buffered.
                    progressHandler.post(progressRunnable);
                    break;
                case 3:
                    if (playWhenReady) {
                        playState = 5;
                    } else {
                        playState = 6;
                    }
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void setVolume(float v1, float v2) {

    }

    @Override
    public void L(int width, int height) {

    }

    @Override
    public void C() {

    }

    @Override
    @Deprecated
    public void B(x0 timeline, @Nullable Object manifest, int reason) {
        m0.k(this, timeline, manifest, reason);
    }

    @Override
    public void l() {
        m0.h(this);
    }

    @Override
    public void u(boolean isLoading) {
        m0.i(this, isLoading);
    }


    @Override
    public void c(k0 playbackParameters) {
        m0.c(this, playbackParameters);
    }

    @Override
    public void f(int repeatMode) {
        m0.f(this, repeatMode);
    }

    @Override
    public void e(boolean shuffleModeEnabled) {
        m0.b(this, shuffleModeEnabled);
    }

    @Override
    public void d(int playbackState) {
        m0.d(this, playbackState);
    }

    @Override
    public void n(x0 timeline, int reason) {
        m0.j(this, timeline, reason);
    }

    @Override
    public void J(c0 trackGroups, h_2 trackSelections) {
        m0.l(this, trackGroups, trackSelections);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        m0.g(this, repeatMode);
    }

    @Override
    public void j(ExoPlaybackException error) {
        m0.e(this, error);
    }

    @Override
    public void b(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void P(boolean loading) {
        m0.a(this, loading);
    }


    /**
     * Repeats every 300 ms until the buffered percentage reaches 100, then cancels any queued
     * polls.
     */
    private class ProgressPoller implements Runnable {
        @Override
        public void run() {
            // Stops the chain once release() has nulled the player.
            if (player == null) {
                return;
            }

            // keep polling until fully buffered
            if (player.R() < 100) {
                progressHandler.postDelayed(progressRunnable, 300);
            } else {
                progressHandler.removeCallbacks(progressRunnable);
            }
        }
    }
}
