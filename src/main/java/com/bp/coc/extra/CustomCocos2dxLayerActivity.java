package com.bp.coc.extra;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * A screen whose own layout holds the scene engine's GL view. onCreate sets the layout, then
 * calls onStartCreateView, takes the GL view (by id, else from getCocos2dxGlSurfaceView), calls
 * onFinishedCreateView and, once there is a GL view, onEngineInitialized.
 */
public abstract class CustomCocos2dxLayerActivity extends AppCompatActivity implements OnNativeCallbackListener {
    private Cocos2dxGLSurfaceView glSurfaceView;

    protected abstract int getLayoutId();

    /**
     * Id of the engine's text input view in the layout, 0 for none.
     */
    protected abstract int getCocos2dxEditTextId();

    /**
     * Id of the GL view in the layout, 0 when getCocos2dxGlSurfaceView gives it.
     */
    protected abstract int getCocos2dxGLSurfaceViewId();

    protected Cocos2dxGLSurfaceView getCocos2dxGlSurfaceView() {
        return null;
    }

    public abstract void onEngineInitialized();

    protected void onStartCreateView(Bundle savedInstanceState) {
    }

    protected void onFinishedCreateView(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        onStartCreateView(savedInstanceState);
        int viewId = getCocos2dxGLSurfaceViewId();
        glSurfaceView = viewId != 0 ? (Cocos2dxGLSurfaceView) findViewById(viewId) : getCocos2dxGlSurfaceView();
        onFinishedCreateView(savedInstanceState);
        if (glSurfaceView != null) {
            onEngineInitialized();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
    }
}
