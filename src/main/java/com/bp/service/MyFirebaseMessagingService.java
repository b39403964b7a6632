/*
 * Turns each incoming Firebase push into a custom-layout notification that opens a page of the
 * app. onMessageReceived takes the title, body and image URL from the notification part and lets
 * the data payload override them. The data payload also supplies pkgName, a type and a resource
 * id, and some types are dropped depending on what is on screen. The notification is then shown
 * directly, or after ImageLoader returns a bitmap. pkgName and resourceId are fields shared with
 * createLaunchIntent, set per message and read when the notification is built, which for image
 * pushes is after the download.
 */
package com.bp.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.bp.BpApplication;
import com.bp.core.config.AppConfig;
import com.bp.download.ImageLoader;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import live.wallpaper.t910000536.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set from the data payload of the message being handled; reset for each message.
     */
    private int resourceId = -1;
    /**
     * Package name from the data payload's "pkgName" key; null when the key is missing or the
     * message has no data.
     */
    private String pkgName;

    private Intent createLaunchIntent(int type) {
        // Reads the pkgName and resourceId fields rather than parameters, so onMessageReceived
        // must have set them before this runs.
        return AppUtils.buildPageIntent(this, pkgName, type, resourceId);
    }

    private void downloadImageAndNotify(String url, final String msg, final String title, final int type) {
        Log.i("MyFirebaseMsgService", "url = " + url);
        // The notification is posted only when this callback fires; the bitmap is passed on as
        // given, and showNotification handles a null bitmap.
        ImageLoader.loadImage(BpApplication.getContext(), url, new ImageLoader.ImageDownloadListener() {
            @Override
            public void onImageDownload(Bitmap bitmap) {
                showNotification(msg, title, type, bitmap);
            }
        });
    }

    private void showNotification(String msg, String title, int type, Bitmap bitmap) {
        Intent intent = createLaunchIntent(type);
        // When AppUtils cannot build a page intent, nothing is shown.
        if (intent == null) {
            return;
        }
        // Type 1 marks the intent as coming from a wallpaper push and type 2 from an icon push;
        // other types get no marker extra.
        if (type == 1) {
            intent.putExtra("fcm_wallpaper", true);
        }
        if (type == 2) {
            intent.putExtra("fcm_icon", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and FLAG_ONE_SHOT: each new notification reuses the same PendingIntent
        // slot, updated with this push's extras, and it works for one tap only.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The same id is used for the builder and for the channel created below, so the
        // notification lands in that channel.
        String channelId = getString(R.string.default_notification_channel_id);

        Uri notificationSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notification_icon48px)
                        .setAutoCancel(true)
                        .setSound(notificationSound)
                        .setContentIntent(pendingIntent);

        // An empty title or message leaves that text view with whatever the layout defines.
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification);
        if (!TextUtils.isEmpty(title)) {
            views.setTextViewText(R.id.notification_tv_title, title);
        }
        if (!TextUtils.isEmpty(msg)) {
            views.setTextViewText(R.id.notification_tv_content, msg);
        }

        if (bitmap != null) {
            views.setImageViewBitmap(R.id.notification_icon, bitmap);
        }

        notificationBuilder.setContent(views);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs for every notification; for an id that already exists, the system keeps
            // the channel's current settings.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new push replace the previous notification instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("MyFirebaseMsgService", "receice msg");
        // Both fields are reset so that a message without a data payload does not reuse the
        // package or resource id of an earlier push.
        pkgName = null;
        resourceId = -1;
        Log.i("MyFirebaseMsgService", "data size = " + remoteMessage.getData().size());
        String title = "";
        String msg = "";
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String largeIconUrl = "";
        if (notification != null) {
            title = notification.getTitle();
            msg = notification.getBody();
            // A notification without an image URL keeps the empty url.
            largeIconUrl = notification.getImageUrl() != null ? notification.getImageUrl().toString() : "";

            Log.d("MyFirebaseMsgService", "title = " + title + ", msg = " + msg + ", largeIconUrl = " + largeIconUrl);
        } else {
            Log.d("MyFirebaseMsgService", "notification is null");
        }

        int type = -1;
        // Non-empty "title" and "body" data values override the notification text; empty ones keep
        // it.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();

            pkgName = data.get("pkgName");
            String resType = data.get("resourceType");
            String resId = data.get("resourceId");

            if (!TextUtils.isEmpty(data.get("title"))) {
                title = data.get("title");
            }
            if (!TextUtils.isEmpty(data.get("body"))) {
                msg = data.get("body");
            }
            // Replaces the notification's URL even when the key is missing, so a data message
            // without "largeIconUrl" gets null and is shown without an image.
            largeIconUrl = data.get("largeIconUrl");

            // Logged before the type checks, so pushes that are dropped below are still counted.
            EventTracker.logEvent("L_FCM", "FCM_Receive", pkgName, 0L);

            if (!TextUtils.isEmpty(resType)) {
                try {
                    // An unparseable resourceType drops the whole message; a bad resourceId below
                    // only leaves resourceId at -1.
                    type = Integer.parseInt(resType);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
            }

            if (!TextUtils.isEmpty(resId)) {
                try {
                    resourceId = Integer.valueOf(resId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Type 1 is dropped while the main activity is on top, and type 2 when the config says
            // to skip icon pushes or when ThemeListActivity is on top; every other type, including
            // -1, is shown.
            switch (type) {
                case 1:
                    if (AppUtils.isMainActivityOnTop()) {
                        return;
                    }
                    break;

                case 2:
                    if (AppConfig.getInstance().shouldSkipIconPush()) {
                        return;
                    }

                    if ("com.bp.launcher.activity.ThemeListActivity".equals(AppUtils.getTopActivityClass())) {
                        return;
                    }

                    break;
            }
        }

        // For example, a push whose data holds largeIconUrl "" is shown at once with no bitmap,
        // while a non-empty URL waits for the download.
        if (TextUtils.isEmpty(largeIconUrl)) {
            showNotification(msg, title, type, null);
        } else {
            downloadImageAndNotify(largeIconUrl, msg, title, type);
        }

    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The new token is only logged here.
        Log.d("MyFirebaseMsgService", "token = " + token);
    }
}
