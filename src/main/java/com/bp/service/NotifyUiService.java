/*
 * A foreground service that keeps a custom notification built by NotifyViewBuilder on screen. Each
 * start command rebuilds the notification and calls startForeground with it, or stops the service
 * if building fails. On Android O and later it uses a high-importance channel with sound and
 * vibration turned off; on earlier versions it sets maximum priority instead.
 */
package com.bp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import live.wallpaper.t910000536.R;

public class NotifyUiService extends Service {

    /**
     * The most recently built notification, replaced on every start command.
     */
    private Notification notification;
    /**
     * A new builder is created on each createRemoteViews call, so this always holds the one behind
     * the current notification.
     */
    @NonNull
    private NotifyViewBuilder viewBuilder;
    private static final CharSequence channelName = "laucher";

    private void buildNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = createRemoteViews();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A fixed channel id shared by every build, so repeated starts reuse one channel.
            String channelId = "10001";
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);

            channel.enableVibration(false);
            // A {0} pattern, enableVibration(false) and a null sound keep the channel silent
            // despite its high importance.
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            Notification.Builder builder = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.drawable.logo).setChannelId(channelId);
            builder.setCustomContentView(remoteViews);
            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.logo);

            // setCustomContentView exists only from API 24, so older versions fall back to
            // setContent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomContentView(remoteViews);
            } else {
                builder.setContent(remoteViews);
            }
            builder.setPriority(Notification.PRIORITY_MAX);
            notification = builder.build();
        }
    }

    private RemoteViews createRemoteViews() {
        viewBuilder = new NotifyViewBuilder(this);
        return viewBuilder.createRemoteViews();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification when the service stops.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            buildNotification();
            if (notification != null) {
                // Each start reuses id 1, so the shown notification is updated rather than
                // duplicated.
                startForeground(1, notification);
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        // Asks the system to recreate the service if its process is killed while the service is
        // started.
        return START_STICKY;
    }
}
