package com.bp.display;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bp.BpApplication;

import java.io.File;

/**
 * Where theme files live: icon series under <root>/icons/<series>/, downloaded files under <root>.
 */
public class IconStorage {

    public static String getRootPath() {
        File root = new File(BpApplication.getContext().getFilesDir(), "lwp");
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath() + File.separator;
    }

    public static String getIconDirPath(String series) {
        return getRootPath() + "icons" + File.separator + series + File.separator;
    }

    /**
     * The folder of the applied icon series, or "" when none is applied.
     */
    public static String getIconDir() {
        String series = SettingsManager.getInstance().getIconSeries();
        if (TextUtils.isEmpty(series)) {
            return "";
        }
        return getIconDirPath(series);
    }

    /**
     * The local file for a downloaded url: its last path segment under the root folder.
     */
    public static String getLocalPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = Integer.toHexString(url.hashCode());
        }
        return getRootPath() + name;
    }

    public static Uri getFileUri(Context context, String dir, String name) {
        File file = new File(dir, name);
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
