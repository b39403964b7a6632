/*
 * Package-private contract that lets the layout manager load the Cocos source or the video source
 * through one call.
 */
package com.bp.module.main.widget;

interface WallpaperSource {

    void loadWallpaper(String imageUrl, String path);

}
