/*
 * Container that holds a Cocos scene view and a video view inflated from view_engine_container,
 * and shows one of them at a time. After inflation, bindViews looks up both children by id.
 * loadWallpaper first sets visibility by type, then forwards the URL and path to the source chosen
 * for that type. The pause, resume, back and destroy calls are passed to each bound child, with
 * null guards. Every touch is intercepted here and then left unconsumed, so neither child receives
 * touch events.
 */
package com.bp.module.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import live.wallpaper.t910000536.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WallpaperLayoutManager extends FrameLayout {

    /**
     * Both fields stay null until bindViews runs from onFinishInflate. The lifecycle methods check
     * for null, while loadWallpaper needs both fields to be set.
     */
    CocosWallpaperView cocosView;
    VideoWallpaperView videoView;

    public WallpaperLayoutManager(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_engine_container, this);
    }

    public WallpaperLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_engine_container, this);
    }

    public WallpaperLayoutManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_engine_container, this);
    }

    // type 1 selects the Cocos scene, any other type the video player
    private WallpaperSource getWallpaperView(int type) {
        // The return type is the shared interface, so the caller can load either view through the
        // same call.
        WallpaperSource target;

        if (type == 1) {
            target = cocosView;
        } else {
            target = videoView;
        }
        return target;
    }

    private void setWallpaperLevel(int type) {
        // For type 1 the Cocos view is shown and the video is hidden and paused, but the container
        // itself becomes INVISIBLE. It keeps its space in the layout while none of its children is
        // drawn.
        if (type == 1) {
            cocosView.show();
            videoView.hide();
            setVisibility(INVISIBLE);
        } else {
            // For any other type, such as 2, the Cocos view becomes GONE, the video is shown and
            // resumed, and the container becomes VISIBLE.
            cocosView.hide();
            videoView.show();
            setVisibility(VISIBLE);
        }
    }

    /**
     * This overrides whatever visibility setWallpaperLevel last set. false uses GONE, so the
     * container also stops taking up layout space.
     */
    public void setWallpaperShown(boolean shown) {
        if (shown) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void bindViews() {
        // The casts assume that view_engine_container declares these ids with exactly these view
        // classes.
        cocosView = ((CocosWallpaperView) findViewById(R.id.cocos_wallpaper_view));
        videoView = ((VideoWallpaperView) findViewById(R.id.video_wallpaper_view));
    }

    public void onBackPressed() {
        if (cocosView != null) {
            cocosView.onBackPressed();
        }
        if (videoView != null) {
            videoView.onBackPressed();
        }
    }

    public void onDestroy() {
        if (cocosView != null) {
            cocosView.onDestroy();
        }
        if (videoView != null) {
            // The video view is released, which clears its saved progress and releases all Jzvd
            // players, while the Cocos view's onDestroy is empty.
            videoView.release();
        }
    }

    public void onPause() {
        if (cocosView != null) {
            cocosView.onPause();
        }
        if (videoView != null) {
            videoView.onPause();
        }
    }

    public void onResume() {
        if (cocosView != null) {
            cocosView.onResume();
        }
        if (videoView != null) {
            videoView.onResume();
        }
    }

    public Cocos2dxGLSurfaceView getCocos2dxGLSurfaceView() {
        if (cocosView != null) {
            return cocosView.getCocos2dxGLSurfaceView();
        }
        return null;
    }

    public void loadWallpaper(int type, String imageUrl, String path) {
        // Visibility is set first, so for example type 2 shows and resumes the video view before
        // its new source is loaded.
        setWallpaperLevel(type);
        getWallpaperView(type).loadWallpaper(imageUrl, path);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setVideoAudio(boolean enable) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every gesture to this view's onTouchEvent, which returns false, so
        // the touches go back to the parent and never reach the children.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
