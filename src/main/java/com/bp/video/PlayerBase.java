/*
 * Abstract player contract that prepares onto a Surface, with handlers and a thread that
 * subclasses create and share.
 */
package com.bp.video;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

public abstract class PlayerBase {
    public Handler mainHandler;
    public Handler progressHandler;
    public HandlerThread playerThread;

    public abstract void pause();

    public abstract void prepare(Surface surface);

    public abstract void release();

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void resume();

}
