package com.bp.coc.extra;

/**
 * Receives the result of a scene screenshot requested from a live wallpaper service.
 */
public interface OnScreenShootListener {
}
