/*
 * Opens the system live-wallpaper preview for one of the app's wallpaper services, after storing
 * preview mode and the resource path in SettingsProvider. previewWallpaper gates on its flag, a
 * non-empty apkName and API 16 or later, then calls applyPreview.
 */
package com.bp.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.bp.base.prefs.wallpaper.SettingsProvider;

public class WallpaperPreviewHelper {
	private Context mContext;

	public WallpaperPreviewHelper(Context context) {
		this.mContext = context;
	}

	private void applyPreview(Context context, String path, String previewService) {
		try {

			SettingsProvider.getInstance(context).setPreviewMode(true);
			SettingsProvider.getInstance(context).setResDirPath(true, path);
			Logger.debug("PreViewReceiver onReceive preview is true,path=" + path);
			Intent intent = new Intent();
			intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(mContext, Class.forName(previewService)));
			// Only an Activity context can launch the preview, with request code 10. With any
			// other context the settings above are still changed, but nothing opens.
			if (mContext instanceof Activity) {
				((Activity) (mContext)).startActivityForResult(intent, 10);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}


	public void previewWallpaper(boolean shouldPreview, String apkName, String livePath, String serviceName) {
		if(!shouldPreview){
			return;
		}
		if (TextUtils.isEmpty(apkName) ) {
			return;
		}
		if (com.bp.core.device.info.BuildInfo.getInstance().getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				applyPreview(mContext, livePath, serviceName);
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}
		}
	}
}
