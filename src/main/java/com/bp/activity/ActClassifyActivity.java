/*
 * Shows a scrolling list of classify entries fetched from the server and lets the user jump to an
 * entry's store listing. onCreate inflates the layout and starts the request through
 * loadClassifies, then creates the adapter and wires it to the RecyclerView with a vertical
 * LinearLayoutManager. The response callback decodes the JSON envelope, turns its result string
 * into ClassifyModel objects with Gson, refills the shared classifies list and hands it to the
 * adapter. The back view and the back key both close the screen, the key through finishPage.
 */
package com.bp.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.activity.adapter.ClassifyAdapter;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.launcher.activity.LauncherBaseActivity;
import com.bp.download.ApiRequest;
import com.bp.download.ClassifyRequest;
import com.bp.model.ClassifyModel;
import com.bp.launcher.model.ResponseModel;
import com.bp.util.AppUtils;
import com.bp.widget.VerticListItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists classifies of type 3 for this package; tapping an item opens the store page of the
 * selected package.
 */
public class ActClassifyActivity extends LauncherBaseActivity implements View.OnClickListener{

    private RecyclerView recyclerView;
    /**
     * Holds the entries on screen; it is refilled only by a successful response with at least one
     * entry, so a failed or empty reply keeps what was shown before.
     */
    private List<ClassifyModel> classifies = new ArrayList<>();
    private ClassifyAdapter adapter;

    private void loadClassifies(int type, String packageName) {
        ApiRequest classifyRequest = new ClassifyRequest();
        // Both values are sent as strings; a type of 3 goes out as "3".
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        params.put("pkgName", packageName);
        classifyRequest.setParams(params);
        classifyRequest.request(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ResponseModel model = new ResponseModel();
                try {
                    // The reply is an envelope of code, msg and result, where result is itself
                    // JSON text decoded below. A JSONException is only printed, and the code check
                    // then runs on whatever fields were assigned before it.
                    JSONObject object = new JSONObject(response);
                    model.code = object.getInt("code");
                    model.msg = object.getString("msg");
                    model.result = object.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model.code == 0) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds ClassifyModel objects instead of untyped maps.
                    Type type = new TypeToken<List<ClassifyModel>>() {
                    }.getType();
                    List<ClassifyModel> list = gson.fromJson(model.result, type);
                    if (list != null && list.size() > 0) {
                        classifies.clear();
                        classifies.addAll(list);
                        adapter.setModels(classifies);
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.classify_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w_activity_classify);
        recyclerView = findViewById(R.id.classify_recycle);
        findViewById(R.id.classify_back).setOnClickListener(this);
        findViewById(R.id.classify_set).setOnClickListener(this);

        loadClassifies(3, getPackageName());

        adapter = new ClassifyAdapter(this);
        // Posting defers the call until the view has been laid out, when getWidth returns the
        // measured width instead of 0.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setItemWidth(recyclerView.getWidth());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new VerticListItemDecoration(this, 12));
        recyclerView.setAdapter(adapter);

        adapter.setListener(new ClassifyAdapter.OnClassifySelectListener() {
            @Override
            public void onClassifySelected(String packageName) {
                // The third argument is a fixed referrer tag sent with every store link opened
                // from this list.
                AppUtils.openPlayStoreWithReferrer(ActClassifyActivity.this, packageName, "lwp_magicbox_more");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishPage();
                // Back is handled by finishPage and the key is not passed on to the default
                // handling.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
