/*
 * Supplies the resource strategy for a single theme. parseList reads a ThemeBean from JSON, keeps
 * it as the current theme and turns each preview URL into a ThemeImgMode carrying the theme title;
 * getResult hands that kept theme back. fetchRemote asks the theme detail endpoint for this
 * package and returns its result text, processList downloads preview images whose local files are
 * missing, and onAssetLoaded copies the bundled previews instead. The theme field is the state
 * shared between parsing and getResult, so getResult reflects whichever parse last succeeded.
 */
package com.bp.res;

import android.text.TextUtils;

import com.bp.BpApplication;
import com.bp.download.ApiRequest;
import com.bp.model.ThemeBean;
import com.bp.model.ThemeImgMode;
import com.bp.net.download.client.DownloadListener;
import com.bp.net.download.client.ZipResourceDownloader;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.util.AppUtils;
import com.bp.util.WallpaperUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's own theme: its detail (a ThemeBean) is bundled as assets/theme/theme_data_json.txt
 * and fetched from the content server's theme detail; the list is its preview images.
 */
public class CustomStrategy extends ResStrategy<ThemeImgMode> {

    /**
     * Set only by a successful parse; stays null until then.
     */
    private ThemeBean theme;

    private static class ThemeDetailRequest extends ApiRequest {
        @Override
        public String getUrl() {
            return getBaseUrl() + "/v4/theme/detail";
        }
    }

    @Override
    public List<ThemeImgMode> parseList(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                // A malformed string throws and ends in the catch, returning null; an empty or
                // null string skips parsing and also returns null.
                ThemeBean bean = new Gson().fromJson(json, ThemeBean.class);
                if (bean != null) {
                    theme = bean;
                    List<ThemeImgMode> list = new ArrayList<>();
                    // A theme without previews still becomes the current theme and yields an empty
                    // list.
                    if (bean.previewList != null) {
                        for (String url : bean.previewList) {
                            ThemeImgMode img = new ThemeImgMode();
                            img.title = bean.title;
                            img.guidePath = url;
                            list.add(img);
                        }
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String fetchRemote() {
        // One-element array so the anonymous callback can write the answer; it stays "" on
        // failure, on a nonzero code or on a parse error.
        final String[] result = {""};
        Map<String, String> params = new HashMap<>();
        params.put("pkgName", BpApplication.getInstance().getPackageName());
        ApiRequest request = new ThemeDetailRequest();
        request.setParams(params);
        // Called from a work thread, so the request answers before it returns.
        request.request(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        result[0] = object.getString("result");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
            }
        });
        return result[0];
    }

    /**
     * The theme of the last parsed list.
     */
    @Override
    <R> R getResult() {
        // Falls back to an empty ThemeBean rather than null; the cast is unchecked, so the
        // caller's R must be ThemeBean.
        return (R) (theme != null ? theme : new ThemeBean());
    }

    /**
     * Stores the preview images that are not cached yet.
     */
    @Override
    public void processList(List<ThemeImgMode> list) {
        if (list == null) {
            return;
        }
        for (ThemeImgMode img : list) {
            File file = img.getLocalFile();
            // Files already on disk are skipped, so repeated calls download only what is missing.
            if (file != null && !file.exists()) {
                // Every listener event is ignored, so the outcome of a download is not reported
                // here.
                ZipResourceDownloader.download(img.guidePath, file, new DownloadListener() {
                    @Override
                    public void onStart(String url) {
                    }

                    @Override
                    public void onProgress(long current, long total, int progress, String unit, String path) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }

    @Override
    public boolean hasChanged(List<ThemeImgMode> oldList, List<ThemeImgMode> newList) {
        // A null side or a size mismatch counts as changed; with equal sizes, changed means some
        // new item is absent from the old list by ThemeImgMode equality.
        if (oldList == null || newList == null || oldList.size() != newList.size()) {
            return true;
        }
        return !oldList.containsAll(newList);
    }

    @Override
    public String getAssetDir() {
        return "theme" + File.separator;
    }

    @Override
    public String getCacheDirPath() {
        return BpApplication.cachePath + File.separator + "theme" + File.separator;
    }

    @Override
    public String getFileName() {
        return "theme_data_json.txt";
    }

    @Override
    public String extractName(String url) {
        return WallpaperUtils.getImagePath(url);
    }

    /**
     * Copies the bundled preview images into the image cache.
     */
    @Override
    public void onAssetLoaded(String json) {
        // Parsing here also sets the current theme, so getResult returns the bundled theme until a
        // later parse replaces it.
        List<ThemeImgMode> list = parseList(json);
        if (list == null) {
            return;
        }
        for (ThemeImgMode img : list) {
            File file = img.getLocalFile();
            if (file != null && !file.exists()) {
                // Each bundled preview is read from the asset folder under the file name taken
                // from its URL and copied to the image's local file.
                AppUtils.copyAsset(BpApplication.getContext(), getAssetDir() + AppUtils.getFileName(img.guidePath), file);
            }
        }
    }
}
