/*
 * Hosts a Cocos2d-x GL surface that fills this frame and loads a scene into it from a resource
 * directory. Each constructor calls initView, which creates the surface and adds it as a
 * match-parent child. loadWallpaper ignores the image URL and, on a background executor, asks
 * NativeCallbackCenter to reload the scene from the given path with a new SceneConfig. The
 * lifecycle hooks are empty, and show and hide only switch visibility between VISIBLE and GONE.
 */
package com.bp.module.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bp.coc.extra.NativeCallbackCenter;
import com.bp.coc.extra.OnNativeCallbackListener;
import com.bp.util.Executors;
import com.bp.wallpaper.SceneConfig;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CocosWallpaperView extends FrameLayout implements WallpaperSource {
    private Cocos2dxGLSurfaceView cocosView;

    public CocosWallpaperView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CocosWallpaperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public CocosWallpaperView(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    @Override
    public void loadWallpaper(final String imageUrl, final String path) {
        Executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NativeCallbackCenter.onReloadSceneByResDir(((OnNativeCallbackListener) getContext()), path, false, new SceneConfig());
            }
        });
    }

    /**
     * Every call adds another surface view, so this relies on running once per instance, as the
     * constructors do.
     */
    public void initView() {
        cocosView = new Cocos2dxGLSurfaceView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(cocosView, params);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Returns the surface created in initView, which is never null after construction.
     */
    public Cocos2dxGLSurfaceView getCocos2dxGLSurfaceView() {
        return cocosView;
    }

    public void onBackPressed() {
    }

    public void onDestroy() {
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
