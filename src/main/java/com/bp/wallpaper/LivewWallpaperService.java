/*
 * Live-wallpaper service that takes its resource directory from SettingsProvider, picking the
 * preview or normal path by flag. It returns "passerror" when that path is empty.
 * getWallpaperRelease() returns false. The unlock-loading, font and screenshot hooks have empty
 * bodies. onCreate() and onStartCommand() add debug logging around the superclass behaviour.
 */
package com.bp.wallpaper;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.bp.coc.extra.OnScreenShootListener;
import com.bp.base.prefs.wallpaper.SettingsProvider;
import com.bp.util.Logger;

public class LivewWallpaperService extends LiveWallpaperService {

  /**
   * Overwritten by each getWallpaperResDirPath call; it holds the most recent result.
   */
  private String wallpaperPath = "";

  @Override
  protected String getWallpaperResDirPath(boolean isPreview) {
    if (isPreview) {
      wallpaperPath = SettingsProvider.getInstance(this)
          .getResDirPath(true);
      Logger.debug("LivewWallpaperService getWallpaperResDirPath preview is true," +
          "path=" + wallpaperPath);
    } else {
      wallpaperPath = SettingsProvider.getInstance(this)
          .getResDirPath(false);
      Logger.debug("LivewWallpaperService getWallpaperResDirPath preview is false,path=" + wallpaperPath);
    }
    // TextUtils.isEmpty is true for null and for "", so both return "passerror" and callers never
    // receive an empty path.
    if (TextUtils.isEmpty(wallpaperPath)) {
      wallpaperPath = "passerror";
    }
    return wallpaperPath;
  }
  @Override
  protected boolean getWallpaperRelease() {
    return false;
  }
  @Override
  public void loadUnlockResDirAysc(String unlockKey,
      boolean isPreview,int count) {

  }

  @Override
  public void changeFontInfo(String filePath, String filePath1,
      String filePath2, String filePath3,
      String filePath4, String filePath5,
      String filePath6,OnScreenShootListener listener) {

  }

  @Override
  public void screenShoot(String[] info, OnScreenShootListener listener) {

  }

  @Override
  public void onCreate() {
    super.onCreate();
    Handler handler = new Handler();
    Logger.debug("LivewWallpaperService onCreate");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent, or one without extras, skips the log and is still passed to the superclass.
    if (intent != null && intent.getExtras() != null) {
      Logger.debug("LivewWallpaperService onStartCommand:"+intent.getExtras()
          .toString());
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
