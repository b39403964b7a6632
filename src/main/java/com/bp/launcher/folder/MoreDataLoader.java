/*
 * Fetches a list of classify entries with one remote request and replays it from memory after
 * that. The request carries a type code from resources and the app's package name. Gson parses the
 * JSON reply's result string into ClassifyModel objects. Entries without an icon URL are dropped,
 * and only a non-empty list of survivors is cached and passed to onDataLoaded; every other outcome
 * calls onLoadFailed.
 */
package com.bp.launcher.folder;

import android.text.TextUtils;

import com.bp.download.ApiRequest;
import com.bp.download.ClassifyRequest;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.model.ClassifyModel;
import com.bp.launcher.model.ResponseModel;
import com.bp.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreDataLoader {

    private final MoreDataCallback callback;

    /**
     * Set only after a successful non-empty load. While it holds items, loadMoreData answers at
     * once without a request.
     */
    private List<ClassifyModel> cachedList;

    public MoreDataLoader(MoreDataCallback callback) {
        this.callback = callback;
    }

    public void loadMoreData() {
        // With no callback or no context, nothing is reported at all, not even a failure.
        if (callback == null)
            return;
        if (callback.getContext() == null)
            return;
        if (cachedList != null && cachedList.size() > 0) {
            callback.onDataLoaded(cachedList);
            return;
        }
        ApiRequest request = new ClassifyRequest();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", callback.getContext().getString(R.string.default_type_code));
        params.put("pkgName", callback.getContext().getPackageName());
        request.setParams(params);
        request.request(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug("moredata content = " + response);
                ResponseModel responseModel = new ResponseModel();
                // On parse failure the model keeps its defaults; code 0 then passes, and the null
                // result gives no list, which ends as a failure below.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    responseModel.code = jsonObject.getInt("code");
                    responseModel.msg = jsonObject.getString("msg");
                    responseModel.result = jsonObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Non-zero codes and lists that end up empty call onLoadFailed.
                if (responseModel.code == 0) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ClassifyModel>>() {
                    }.getType();
                    List<ClassifyModel> classifyList = gson.fromJson(responseModel.result, type);
                    if (classifyList != null && classifyList.size() > 0) {
                        // Removing through the iterator avoids ConcurrentModificationException;
                        // for example, 5 entries with 2 empty icon URLs leave 3.
                        Iterator<ClassifyModel> iterator = classifyList.iterator();
                        while (iterator.hasNext()) {
                            ClassifyModel classifyModel = iterator.next();
                            if (TextUtils.isEmpty(classifyModel.iconUrl))
                                iterator.remove();
                        }
                        // If every entry lacked an icon, the list is now empty and falls through
                        // to onLoadFailed, so nothing is cached.
                        if (classifyList != null && classifyList.size() > 0) {
                            cachedList = classifyList;
                            callback.onDataLoaded(classifyList);
                            return;
                        }
                    }
                }
                callback.onLoadFailed();
            }

            @Override
            public void onFailure() {
                callback.onLoadFailed();
            }
        });
    }

}
