/*
 * Fetches a list of recommended games from the server and keeps it in one shared in-memory list.
 * loadGames sends the app's package name and a type code read from resources. On a code 0 answer
 * it parses the JSON result with Gson, remembers the result as lastResult and saves the raw string
 * in CachePreferences. Callers get the same games list object each time, so a later answer that
 * replaces its contents changes what earlier callers hold.
 */
package com.bp.recommend;

import android.text.TextUtils;

import com.bp.BpApplication;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.download.ApiRequest;
import com.bp.network.ServerRequest;
import com.bp.launcher.model.RecommendGameModel;
import com.bp.launcher.model.ResponseModel;
import com.bp.util.CachePreferences;
import com.bp.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendGameCache {

    /**
     * Created on the first getInstance call and held in a static field from then on.
     */
    private static RecommendGameCache instance;
    /**
     * Raw result string last parsed; an identical later answer is neither parsed nor saved again.
     */
    private String lastResult;

    private RecommendGameCache() {
    }

    public static RecommendGameCache getInstance() {
        if (instance == null) {
            instance = new RecommendGameCache();
        }
        return instance;
    }

    /**
     * Shared list handed to callbacks by reference; parseGames clears and refills it in place
     * rather than assigning a new list.
     */
    List<RecommendGameModel> games = new ArrayList<RecommendGameModel>();

    /**
     * Requests the game list for this package and type. The callback may get onFailed on a
     * JSON error or a network failure. It gets onLoaded on every non-empty code 0 answer.
     */
    private void requestGames(final RecommendGameCallback<RecommendGameModel> callback) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pkgName", BpApplication.getContext().getPackageName());
        params.put("type", BpApplication.getContext().getResources().getString(R.string.default_type_code));

        ApiRequest request = new ServerRequest();
        request.setParams(params);
        request.request(new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                Logger.info("content = " + content);
                ResponseModel data = new ResponseModel();
                JSONObject json = null;
                try {
                    // A JSON error calls onFailed but does not return, so the code check below
                    // still runs on whatever fields were set before the error.
                    json = new JSONObject(content);
                    data.code = json.getInt("code");
                    data.msg = json.getString("msg");
                    data.result = json.getString("result");
                } catch (JSONException e) {
                    Logger.error(e);
                    if (callback != null) {
                        callback.onFailed();
                    }
                }

                // The list is replaced and saved under "game_data" only when code is 0 and result
                // is non-empty and differs from lastResult; every non-empty code 0 answer reports
                // the list.
                if (data.code == 0) {

                    if (!TextUtils.isEmpty(data.result) && !data.result.equals(lastResult)) {
                        parseGames(data.result);
                        lastResult = data.result;
                        CachePreferences.putString(BpApplication.getContext(), "game_data", data.result);
                    }
                    if (callback != null && !TextUtils.isEmpty(data.result)) {
                        callback.onLoaded(games);
                    }
                }


            }

            @Override
            public void onFailure() {
                Logger.info("load error !!!");
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Each call sends a fresh request, and the list reaches the callback only through that
     * request's answer.
     */
    public void loadGames(final RecommendGameCallback<RecommendGameModel> callback) {
        requestGames(callback);
    }

    /**
     * Gson maps the JSON array onto RecommendGameModel items. A null or empty array leaves the
     * current list untouched, so "[]" keeps the previous games.
     */
    public void parseGames(String allGames) {
        Gson gson = new Gson();
        List<RecommendGameModel> datas = gson.fromJson(allGames, new TypeToken<List<RecommendGameModel>>() {
        }.getType());
        if (datas != null && datas.size() > 0) {
            games.clear();
            games.addAll(datas);

        }
    }

}
