/*
 * A Jzvd standard player with every control hidden except the poster, with all touches consumed
 * and the Wi-Fi dialog suppressed. The poster disappears once the first video frame renders. On
 * prepare, the volume follows the sound setting and playback starts. A 300 ms timer posts progress
 * updates to the view's thread. PlayListener is told when the playing state is reached.
 */
package com.bp.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bp.base.prefs.wallpaper.SettingsProvider;
import com.bp.global.base.app.AppContextHolder;
import com.bp.util.Logger;

import java.util.Timer;

import live.wallpaper.t910000536.R;

public class JzvdStdAssert extends JzvdStd {

    private PlayListener mPlayListener;

    public JzvdStdAssert(Context context) {
        super(context);
    }

    public JzvdStdAssert(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * super is not called, so the base class's completion handling never runs. Repeat playback
     * depends on setLooping, which JZMediaSystemFix.prepare takes from the data source.
     */
    @Override
    public void onCompletion() {
        Logger.debug("on video play end restart play");

    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std_custom;
    }

    @Override
    public void onInfo(int what, int extra) {
        // Hiding the poster only when the first frame is drawn avoids a blank gap between the
        // poster and the video.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            Log.d("JZVD", "MEDIA_INFO_VIDEO_RENDERING_START");
            posterImageView.setVisibility(View.GONE);
            Log.e("JZVD", "posterImageView final gone");
        }
        super.onInfo(what,extra);
    }

    @Override
    public void onPrepared() {
        // Both channels are set to 1 when sound is enabled and 0 when it is disabled.
        boolean soundSwitch = SettingsProvider.getInstance(AppContextHolder.getContext()).isSoundEnabled();
        if (mediaInterface != null) {
            if (soundSwitch) {
                mediaInterface.setVolume(1F, 1F);
            } else {
                mediaInterface.setVolume(0F, 0F);
            }
        }
        // The state set and start call run twice in this method, so start may be called twice.
        state = STATE_PREPARED;
        if (!preloading) {
            mediaInterface.start();
            preloading = false;
        }
        Log.i("JZVD", "onPrepared  [" + this.hashCode() + "] ");
        state = STATE_PREPARED;
        if (!preloading) {
            mediaInterface.start();
            preloading = false;
        }
        // If the lowercased URL contains any of these substrings, for example ".../clip.MP4", the
        // playing state and PlayListener.onStart fire here, right after prepare.
        if (jzDataSource.getCurrentUrl().toString().toLowerCase().contains("mp3")
                || jzDataSource.getCurrentUrl().toString().toLowerCase().contains("wma")
                || jzDataSource.getCurrentUrl().toString().toLowerCase().contains("aac")
                || jzDataSource.getCurrentUrl().toString().toLowerCase().contains("m4a")
                || jzDataSource.getCurrentUrl().toString().toLowerCase().contains("mp4")
                || jzDataSource.getCurrentUrl().toString().toLowerCase().contains("wav")) {
            onStatePlaying();
        }

    }

    @Override
    public void onProgress(int progress, long position, long duration) {

        super.onProgress(progress, position, duration);
        Logger.debug("onProgress --> progress=" + progress + "-->position=" + position + "-->duration=" + duration);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // The control-free playing layout is applied after the base state change.
        changeUiToPlayingClear();
        if (mPlayListener != null) {
            mPlayListener.onStart();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
        Log.i("JZVD", "onVideoSizeChanged " + "width=" + width + "||height=" + height);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, so the base class's touch handling never runs.
        return true;
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int posterImg, int bottomPro, int retryLayout) {
        // These views are hidden whatever the arguments say. The poster can only be made visible
        // here, and hiding it is left to onInfo.
        topContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);
        bottomProgressBar.setVisibility(View.GONE);
        if(posterImg != View.VISIBLE) {
            Logger.debug("setAllControlsVisiblity posterImageView gone");
        } else {
            posterImageView.setVisibility(posterImg);
        }
        mRetryLayout.setVisibility(View.GONE);
    }

    public void setPlayListener(PlayListener playListener) {
        this.mPlayListener = playListener;
    }

    @Override
    public void startProgressTimer() {
        Log.i("JZVD", "startProgressTimer:  [" + this.hashCode() + "] ");
        cancelProgressTimer();
        // The previous timer is cancelled first, so only one task runs. It starts at once and
        // repeats every 300 ms.
        UPDATE_PROGRESS_TIMER = new Timer();
        mProgressTimerTask = new ProgressUpdateTask();
        UPDATE_PROGRESS_TIMER.schedule(mProgressTimerTask, 0, 300);
    }

    @Override
    public void showWifiDialog() {

    }

    public class ProgressUpdateTask extends Jzvd.ProgressTimerTask {
        @Override
        public void run() {
            // The task runs on the Timer thread, so view work is posted to the view. A duration of
            // 0 is replaced by 1 to avoid dividing by zero. For example, position 15000 and
            // duration 60000 give progress 25.
            if (state == STATE_PLAYING || state == STATE_PREPARING_PLAYING) {
                post(()-> {
                    long position = getCurrentPositionWhenPlaying();
                    long duration = getDuration();
                    int progress = (int) (position *100L/ (duration == 0 ? 1 : duration));
                    onProgress(progress, position, duration);
                });
            }
        }
    }

    /**
     * Set through setPlayListener. onStart is called from onStatePlaying each time the playing
     * state is entered.
     */
    public interface PlayListener {
        void onStart();
    }
}
