package com.bp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bp.util.push.PushNotificationHelper;

/**
 * Target of a push notification tap: opens the screen that the push type names
 * (PushNotificationHelper.createIntentForType) and closes.
 */
public class NotifyJumpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("notify_push_type", 0);
        String content = getIntent().getStringExtra("notify_push_content");
        Intent intent = PushNotificationHelper.createIntentForType(this, type, content);
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }
}
