/*
 * Builds the custom notification layout and wires six of its views to open HomeActivity. Each tap
 * carries a different integer under the "notify_click_type" extra. Every call returns a fresh
 * RemoteViews, and the builder keeps only the context it was given.
 */
package com.bp.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.bp.launcher.activity.HomeActivity;

import live.wallpaper.t910000536.R;

public class NotifyViewBuilder {

    private final Context context;

    public NotifyViewBuilder(@NonNull Context context) {
        this.context = context;
    }

    public RemoteViews createRemoteViews() {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notify_view);
        Intent icon = new Intent(context, HomeActivity.class);
        // Icon taps send 2, and the other targets send 1, 5, 4, 3 and 6. The extra values
        // therefore follow neither the order of the views nor the request codes.
        icon.putExtra("notify_click_type", 2);
        // NEW_TASK is needed because the activity is started from a PendingIntent outside any
        // existing activity task.
        icon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each PendingIntent gets its own request code, 1 to 6. The system matches PendingIntents
        // by intent and request code but ignores extras. With a shared code, FLAG_UPDATE_CURRENT
        // would overwrite the earlier extras and every view would send the last value.
        // FLAG_IMMUTABLE stops the receiving side from changing the intent.
        PendingIntent iconIntent = PendingIntent.getActivity(context, 1, icon, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.ll_action_icon, iconIntent);

        Intent wallpaper = new Intent(context, HomeActivity.class);
        wallpaper.putExtra("notify_click_type", 1);
        wallpaper.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent wallpaperIntent = PendingIntent.getActivity(context, 2, wallpaper, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.ll_action_wallpaper, wallpaperIntent);

        Intent boost = new Intent(context, HomeActivity.class);
        boost.putExtra("notify_click_type", 5);
        boost.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent boostIntent = PendingIntent.getActivity(context, 3, boost, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.ll_action_boost, boostIntent);

        Intent game = new Intent(context, HomeActivity.class);
        game.putExtra("notify_click_type", 4);
        game.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent gameIntent = PendingIntent.getActivity(context, 4, game, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.ll_action_game, gameIntent);

        Intent emoji = new Intent(context, HomeActivity.class);
        emoji.putExtra("notify_click_type", 3);
        emoji.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent emojiIntent = PendingIntent.getActivity(context, 5, emoji, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.ll_action_emoji, emojiIntent);

        Intent setting = new Intent(context, HomeActivity.class);
        setting.putExtra("notify_click_type", 6);
        setting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent settingIntent = PendingIntent.getActivity(context, 6, setting, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.ll_action_setting, settingIntent);

        return remoteViews;
    }
}
