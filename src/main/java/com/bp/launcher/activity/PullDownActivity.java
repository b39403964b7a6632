/*
 * Shows a full-screen pull-down list of recommended items fetched from the server and opens the
 * matching screen when one is tapped. onCreate builds the views and header date, wires the adapter
 * to pullDownList, then starts the request. The response callback fills that same list, may splice
 * an ad entry into it and tells the adapter to redraw. Closing the screen goes through
 * finishPage, and onDestroy asks the home activity to register its load receiver again.
 */
package com.bp.launcher.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.ads.AdLoader;
import com.bp.activity.ActMainActivity;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.download.HttpClient;
import com.bp.launcher.adapter.PullDownAdapter;
import com.bp.launcher.model.ResponseModel;
import com.bp.launcher.widget.DividerHorizentol;
import com.bp.model.IconModel;
import com.bp.model.PullDownModel;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.Logger;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PullDownActivity extends LauncherBaseActivity implements View.OnClickListener {

    private TextView timeView;

    private RelativeLayout upLayout;
    private RecyclerView recyclerView;
    private PullDownAdapter adapter;

    /**
     * Shared by the adapter and the response callback: the adapter holds this same list, so items
     * added here show up after notifyDataSetChanged.
     */
    private List<PullDownModel> pullDownList = new ArrayList<>();
    /**
     * Set to true when the request ends, whether it succeeded or failed.
     */
    private boolean dataLoaded;
    /**
     * When non-null at response time, it is wrapped in an ad entry and inserted into the list.
     */
    private UnifiedNativeAd googleAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(R.color.transparent85, false);
        setContentView(R.layout.activity_notify);

        // Logs the screen display once per creation, before any data arrives.
        EventTracker.logEvent("L_PULLDOWN_LIST", "Notify_Show", null, 0L);

        // Views must exist before loadData, because the callback calls
        // adapter.notifyDataSetChanged.
        initViews();
        loadData();
        loadAd();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Re-registers the home activity's load receiver when this screen goes away; failures
            // are logged so that destruction still completes.
            if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
                BpApplication.getHomeActivity().registerLoadReceiver();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Inserts the ad model after every fourth item, or appends it to short lists.
     */
    private void insertAdModel(PullDownModel model) {
        // Lists of four items or fewer get the ad appended at the end. Longer lists collect every
        // index divisible by four, then insert at index plus the number of ads already added,
        // which shifts for earlier insertions. With 10 items the indexes are 4 and 8, so the ad
        // lands at 4 and then 9, after every fourth original item. The same model object is
        // inserted each time.
        if (pullDownList.size() > 4) {
            List<Integer> indexList = new ArrayList<>();
            for (int i = 1; i < pullDownList.size(); i++) {
                if (i % 4 == 0) {
                    indexList.add(i);
                }
            }
            for (int i = 0; i < indexList.size(); i++) {
                int pos = indexList.get(i);
                pullDownList.add(pos + i, model);
            }
        } else {
            pullDownList.add(model);
        }
    }

    private void initViews() {
        findViewById(R.id.notify_iv_back).setOnClickListener(this);

        upLayout = (RelativeLayout) findViewById(R.id.notify_rl_up);
        upLayout.setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.notify_tv_time);

        initDate();

        recyclerView = (RecyclerView) findViewById(R.id.notify_rv_content);
        adapter = new PullDownAdapter(pullDownList);
        adapter.setOnItemClickListener(new PullDownAdapter.PullDownItemClickListener() {
            @Override
            public void onItemClick(PullDownModel model) {
                // Routes by model.type; each branch logs a click event and then opens a screen.
                // Types outside 0 to 6 do nothing.
                Bundle bundle;
                switch (model.type) {
                    case 0:
                    // Types 0 and 1 open the wallpaper screen, passing the package name and
                    // marking the launch as from the launcher.
                    case 1:
                        EventTracker.logEvent("L_PULLDOWN_LIST", "Wallpaper_Click", model.pkgName, 0L);
                        bundle = new Bundle();
                        bundle.putString("param_name", model.pkgName);
                        bundle.putBoolean("fromLauncher", true);
                        openActivity(ActMainActivity.class, bundle);
                        break;
                    case 2:
                        EventTracker.logEvent("L_PULLDOWN_LIST", "Icon_Click", model.resourceId + "", 0L);
                        // Copies the icon fields into an IconModel, which travels to IconsActivity
                        // as a Parcelable.
                        IconModel iconModel = new IconModel();
                        iconModel.resourcePath = model.url;
                        iconModel.iconId = model.resourceId;
                        iconModel.typeName = model.desc;
                        iconModel.title = model.title;
                        bundle = new Bundle();
                        bundle.putParcelable("iconModel", iconModel);
                        openActivity(IconsActivity.class, bundle);
                        break;
                    case 3:
                        EventTracker.logEvent("L_PULLDOWN_LIST", "Featured_Click", model.pkgName, 0L);
                        bundle = new Bundle();
                        // Opens the theme list with index 3 and does not pass the item's own data.
                        bundle.putInt("index", 3);
                        openActivity(ThemeListActivity.class, bundle);
                        break;
                    case 4:
                        EventTracker.logEvent("L_PULLDOWN_LIST", "Single_Click", model.pkgName, 0L);
                        AppUtils.openPlayStoreWithReferrer(PullDownActivity.this, model.pkgName, "lwp_launcher_pull_down");
                        break;
                    case 5:
                        EventTracker.logEvent("L_PULLDOWN_LIST", "Game_Click", model.url, 0L);
                        bundle = new Bundle();
                        bundle.putString("url", model.url);
                        openActivity(GameActivity.class, bundle);
                        break;
                    case 6:
                        EventTracker.logEvent("L_PULLDOWN_LIST", "H5_Click", model.url, 0L);
                        AppUtils.openUrl(PullDownActivity.this, model.url);
                        break;
                }
            }
        });
        // A vertical list with a DividerHorizentol decoration built with 7.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        DividerHorizentol divider = new DividerHorizentol(7);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(divider);
    }

    private void loadData() {
        HttpClient client = new HttpClient();
        client.request(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug("pull down :" + response);
                ResponseModel r = new ResponseModel();
                try {
                    // On a JSONException the fields read so far stay set and the rest keep their
                    // defaults; r.success() then decides whether to go on.
                    JSONObject jo = new JSONObject(response);
                    r.code = jo.getInt("code");
                    r.msg = jo.getString("msg");
                    r.result = jo.getString("result");
                } catch (JSONException e) {
                    Logger.error(e);
                }
                if (r.success()) {
                    Logger.debug("success");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<PullDownModel>>() {
                    }.getType();
                    // The result field is itself a JSON string holding the item array, so it is
                    // parsed a second time with Gson into a List of PullDownModel.
                    List<PullDownModel> data = gson.fromJson(r.result, type);
                    // A null or empty result leaves the list and the adapter untouched.
                    if (data != null && data.size() > 0) {
                        pullDownList.addAll(data);
                        // The ad goes in after the server items are added, so its positions are
                        // counted against the full list.
                        if (googleAd != null) {
                            PullDownModel model = new PullDownModel();
                            model.isGoogleAd = true;
                            model.googleAd = googleAd;
                            insertAdModel(model);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                dataLoaded = true;
            }

            @Override
            public void onFailure() {
                dataLoaded = true;
            }
        });
    }

    /**
     * A native ad that arrives after the feed is added to it at once; one that arrives first is
     * added by the feed's callback.
     */
    private void loadAd() {
        AdLoader.loadNativeAd(this, getString(R.string.google_native_pulldown_id), new AdLoader.AdLoadListener() {
            @Override
            public void onFailedToLoad(int errId) {
            }

            @Override
            public void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
                googleAd = nativeAd;
                if (dataLoaded && pullDownList.size() > 0) {
                    PullDownModel model = new PullDownModel();
                    model.isGoogleAd = true;
                    model.googleAd = googleAd;
                    insertAdModel(model);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initDate() {

        try {
            // A language code ending in "zh" gets the Chinese day, month and date pattern; all
            // other languages get a comma-separated English-style pattern.
            if (Locale.getDefault().getLanguage().endsWith("zh")) {
                SimpleDateFormat format = new SimpleDateFormat("EEE，MM月dd日");
                timeView.setText(format.format(new Date()));
            } else {
                String dateTime = new SimpleDateFormat("EEE, dd MMM").format(new Date());
                // The part before the comma is the weekday, and its length locates the spaces. For
                // "Mon, 05 Jan" the length is 3, so the spans cover index 7 (the space before the
                // month) and index 4 (the space after the comma), drawing both at half size.
                String[] dataTimes = dateTime.split(",");
                if (dataTimes != null && dataTimes.length > 0) {

                    Spannable dateTimeSp = new SpannableString(dateTime);
                    dateTimeSp.setSpan(new RelativeSizeSpan(0.5f), dataTimes[0].length() + 5 - 1, dataTimes[0].length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dateTimeSp.setSpan(new RelativeSizeSpan(0.5f), dataTimes[0].length() + 2 - 1, dataTimes[0].length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    timeView.setText(dateTimeSp);
                } else {
                    timeView.setText(dateTime);
                }
            }
        } catch (Exception e) {
            // Any formatting or span-range error leaves the time view with its layout text.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Goes through finishPage so that the back key gets the same exit transition as the
        // on-screen buttons.
        finishPage();
    }

    @Override
    public void finishPage() {
        finish();
        // Applies the push-top-out exit transition right after finish.
        overridePendingTransition(org.cocos2dx.lib.R.anim.activity_out_none, R.anim.push_top_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notify_iv_back:
            // The back icon and the top area both close the screen.
            case R.id.notify_rl_up:
                finishPage();
                break;
        }
    }
}
