/*
 * Landing screen whose button opens the store page of a fixed package; it also reads barTitle and
 * gpUrl from a JSON "content" extra, but only logs them.
 */
package com.bp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bp.util.AppUtils;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LandPageActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ad) {
            AppUtils.openPlayStore(this, "com.launcher.theme.t211805661");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land_page);
        // A missing or malformed extra ends in the catch below and is only logged; optString falls
        // back to the given default for absent keys.
        String inputStr = getIntent().getStringExtra("content");
        try {
            JSONObject jsonObject = new JSONObject(inputStr);
            String barTitle = jsonObject.optString("barTitle", "");
            String gpUrl = jsonObject.optString("gpUrl", "");
            Log.d("LandPageActivity", "barTitle = " + barTitle + ", gpUrl = " + gpUrl);
        } catch (JSONException | NullPointerException e) {
            Log.e("LandPageActivity", "e = " + e.toString());
        }
    }
}
