/*
 * Plays a local video on a loop as the wallpaper, using a Jzvd player inflated from
 * view_video_wallpaper, with the URL image shown as the poster. The player is looked up in
 * initPlayer, which runs from onFinishInflate, and loadWallpaper needs that lookup to have
 * happened. When playback starts, the listener broadcasts a "load_sence" intent carrying code 101
 * and the current video path. show and hide pair visibility with resume and pause. onResume
 * applies the sound setting as full or zero volume.
 */
package com.bp.module.main.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import com.bp.BpApplication;
import com.bp.global.base.app.AppContextHolder;
import com.bp.base.prefs.wallpaper.SettingsProvider;
import com.bp.video.JZMediaSystemFix;
import com.bp.video.JzvdStdAssert;
import com.bumptech.glide.Glide;

import live.wallpaper.t910000536.R;

public class VideoWallpaperView extends FrameLayout implements WallpaperSource {

    private JzvdStdAssert jzvdView;
    /**
     * Holds the path from the latest loadWallpaper call. The start broadcast and release read it,
     * so it is null until a video is loaded.
     */
    private String videoUrl;

    public VideoWallpaperView(@NonNull Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_video_wallpaper, this);
    }

    public VideoWallpaperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_video_wallpaper, this);
    }

    public VideoWallpaperView(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_video_wallpaper, this);
    }

    @Override
    public void loadWallpaper(String imageUrl, String path) {
        // Stored before setUp, so a start event fired by this load already reports the new path.
        videoUrl = path;
        // The poster is set before setUp and start, and looping makes the clip restart at its end
        // instead of stopping.
        JZDataSource jzDataSource = new JZDataSource(path, "Play Local Video");
        jzDataSource.looping = true;
        Glide.with(AppContextHolder.getContext()).load(imageUrl).into(jzvdView.posterImageView);
        jzvdView.setUp(jzDataSource, Jzvd.SCREEN_NORMAL, JZMediaSystemFix.class);
        jzvdView.startVideoAfterPreloading();
    }

    public void initPlayer() {
        // This is a static Jzvd setting, so it affects every player instance and not only this
        // one.
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
        jzvdView = (JzvdStdAssert) findViewById(R.id.jzvd_view);
        jzvdView.setPlayListener(new JzvdStdAssert.PlayListener() {
            @Override
            public void onStart() {
                Intent intent = new Intent();
                intent.setAction("load_sence");
                intent.putExtra("code", 101);
                intent.putExtra("data", videoUrl);
                BpApplication.getContext().sendBroadcast(intent);
            }
        });
    }

    public void onBackPressed() {
        // Delegates to Jzvd's static back handling, which can leave a fullscreen player.
        Jzvd.backPress();
    }

    public void release() {
        // Saved playback progress for this path is cleared first, so a later load of the same file
        // starts from the beginning.
        JZUtils.clearSavedProgress(getContext(), videoUrl);
        Jzvd.releaseAllVideos();
    }

    public void hide() {
        setVisibility(GONE);
        // Hiding also pauses playback, so a hidden video does not keep running.
        onPause();
    }

    public void onPause() {
        Jzvd.goOnPlayOnPause();
    }

    public void onResume() {
        boolean soundEnabled = SettingsProvider.getInstance(AppContextHolder.getContext()).isSoundEnabled();
        // The volume is set only when the player and its media interface exist, while
        // goOnPlayOnResume below runs in every case.
        if (jzvdView != null && jzvdView.mediaInterface != null) {
            if (soundEnabled) {
                // A true setting gives full volume on both channels, and false mutes both.
                jzvdView.mediaInterface.setVolume(1f, 1f);
            } else {
                jzvdView.mediaInterface.setVolume(0f, 0f);
            }
        }
        Jzvd.goOnPlayOnResume();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs once this view and the child layout inflated by its constructor are complete, so
        // jzvd_view can be found here.
        initPlayer();
    }

    public void show() {
        setVisibility(VISIBLE);
        onResume();
    }
}
