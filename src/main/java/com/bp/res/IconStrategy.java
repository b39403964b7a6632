/*
 * Supplies the resource strategy for icon packs. parseList reads a JSON array of IconModel,
 * fetchRemote asks the icon list endpoint with this app's type code and package, processList drops
 * packs that lack a resource path, and hasChanged compares two lists pack by pack. onAssetLoaded
 * writes the bundled text into the cache file and copies missing bundled previews, so a later read
 * finds a cached list. Nothing is kept between calls, and getResult has nothing to hand back.
 */
package com.bp.res;

import android.text.TextUtils;

import com.bp.BpApplication;
import com.bp.download.ApiRequest;
import com.bp.launcher.model.ResponseModel;
import com.bp.model.IconModel;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import live.wallpaper.t910000536.R;

import org.json.JSONObject;

/**
 * Icon packs: the list is bundled as assets/icons/icon_data_json.txt, cached beside the
 * wallpaper list and fetched from the content server's icon list.
 */
public class IconStrategy extends ResStrategy<IconModel> {

    private static class IconListRequest extends ApiRequest {
        @Override
        public String getUrl() {
            return getBaseUrl() + "/v4/icon/list";
        }
    }

    @Override
    public List<IconModel> parseList(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                // Any parse error is caught and yields null, as does empty text.
                return new Gson().fromJson(json, new TypeToken<List<IconModel>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String fetchRemote() {
        // Written by the callback; left "" unless the response parses and its code is 0.
        final String[] result = {""};
        Map<String, String> params = new HashMap<>();
        // The type code is read from the app's string resources.
        params.put("type", BpApplication.getInstance().getString(R.string.default_type_code));
        params.put("pkgName", BpApplication.getInstance().getPackageName());
        ApiRequest request = new IconListRequest();
        request.setParams(params);
        // Called from a work thread, so the request answers before it returns.
        request.request(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    ResponseModel model = new ResponseModel();
                    model.code = object.getInt("code");
                    model.result = object.getString("result");
                    if (model.code == 0) {
                        result[0] = model.result;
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

    @Override
    <R> R getResult() {
        // This strategy builds nothing besides the list.
        return null;
    }

    /**
     * Packs without a resource zip cannot be applied and are dropped.
     */
    @Override
    public void processList(List<IconModel> list) {
        if (list == null) {
            return;
        }
        // Removal goes through the iterator, which lets the list shrink during the walk; the list
        // passed in must therefore be modifiable.
        for (Iterator<IconModel> iterator = list.iterator(); iterator.hasNext(); ) {
            if (TextUtils.isEmpty(iterator.next().resourcePath)) {
                iterator.remove();
            }
        }
    }

    @Override
    public boolean hasChanged(List<IconModel> oldList, List<IconModel> newList) {
        if (oldList == null || newList == null || oldList.size() != newList.size()) {
            return true;
        }
        for (IconModel newModel : newList) {
            // Packs are matched by IconModel equality, so order does not matter; a new pack with
            // no equal in the old list means changed.
            int index = oldList.indexOf(newModel);
            if (index == -1) {
                return true;
            }
            IconModel oldModel = oldList.get(index);
            // A matched pack still counts as changed when its update time differs or extractName
            // gives a different result for its resource or preview URL.
            if (oldModel.updateTime != newModel.updateTime
                    || !extractName(oldModel.resourcePath).equals(extractName(newModel.resourcePath))
                    || !extractName(oldModel.previewPath).equals(extractName(newModel.previewPath))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getAssetDir() {
        return "icons" + File.separator;
    }

    @Override
    public String getCacheDirPath() {
        return BpApplication.cachePath + File.separator + "icons" + File.separator;
    }

    @Override
    public String getFileName() {
        return "icon_data_json.txt";
    }

    @Override
    public String extractName(String url) {
        return AppUtils.getFileName(url);
    }

    /**
     * Caches the bundled list and copies its bundled preview images into the image cache.
     */
    @Override
    public void onAssetLoaded(String json) {
        // Written before parsing, so the cache holds the bundled text even when it fails to parse.
        AppUtils.writeStringToFile(json, getCacheDirPath() + getFileName());
        List<IconModel> list = parseList(json);
        if (list == null) {
            return;
        }
        for (IconModel model : list) {
            File file = model.getLocalFile();
            if (file != null && !file.exists()) {
                // Only previews whose local file is missing are copied, from the asset folder
                // under the name taken from the preview URL.
                AppUtils.copyAsset(BpApplication.getContext(), getAssetDir() + AppUtils.getFileName(model.previewPath), file);
            }
        }
    }
}
