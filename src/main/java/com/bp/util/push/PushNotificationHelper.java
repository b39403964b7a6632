/*
 * Turns push payloads into system notifications and activity launches. showPushNotification wraps
 * the push type and content in an intent for NotifyJumpActivity, waits for an optional image
 * download, and hands off to postNotification, which posts on one fixed notification ID.
 * handlePushIntent reads an int "type" extra and, when it is nonzero, launches the same jump
 * activity directly through startPushActivity. createIntentForType maps type codes 101 to 104 onto
 * target screens and parses the content as JSON for the first two.
 */
package com.bp.util.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bp.BpApplication;
import com.bp.activity.ActMainActivity;
import com.bp.activity.NotifyJumpActivity;
import com.bp.download.ImageLoader;
import com.bp.global.base.app.AppContextHolder;
import com.bp.launcher.activity.GameActivity;
import com.bp.launcher.activity.HomeActivity;
import com.bp.model.ThemeBean;
import com.bp.module.themestore.ThemeDetailActivity;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationHelper {

    /**
     * The notification path and the direct-launch path both build their intent here, so
     * NotifyJumpActivity always receives the push under the extras "notify_push_type" and
     * "notify_push_content".
     */
    private static Intent createNotifyIntent(Context context, int type, String content) {
        Intent intent = new Intent(context, NotifyJumpActivity.class);
        intent.putExtra("notify_push_type", type);
        intent.putExtra("notify_push_content", content);
        return intent;
    }

    /**
     * Returns null for any type outside 101 to 104. For 101 and 102, a JSON parse failure is only
     * printed, and the intent is still returned without the parsed extra. Example: type 102 with
     * content {"webUrl":"x"} gives a GameActivity intent whose url is "x", and a missing key gives
     * "".
     */
    public static Intent createIntentForType(Context context, int type, String content) {
        Intent intent = null;
        switch (type) {
            case 101:
                intent = new Intent(context, ThemeDetailActivity.class);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    ThemeBean themeBean = new ThemeBean();
                    // A payload without "pkgName" leaves the theme with an empty package name
                    // rather than null.
                    themeBean.pkgName = jsonObject.optString("pkgName",jsonObject.optString("pkgName",""));
                    intent.putExtra("theme_info", themeBean);
                    intent.putExtra("theme_type", 3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 102:
                intent = new Intent(context, GameActivity.class);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    intent.putExtra("url",jsonObject.optString("webUrl",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 103:
                intent = new Intent(context, ActMainActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("content", content);
                // CLEAR_TOP reuses an ActMainActivity already in the task and finishes the
                // activities above it, so no second copy is stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case 104:
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("content", content);
                break;
        }
        return intent;
    }

    /**
     * 获取 content
     */
    public static String getPushContent(Intent intent) {
        // Every failure case gives "" rather than null: a null intent, no extras, a missing key,
        // or an exception while reading.
        if (intent == null) {
            return "";
        }
        String pushContent = "";
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                // 接收data区域自定义数据；
                pushContent = bundle.getString("content", "");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("FirebaseMessage", "e = " + e.toString());
            }
        }
        return pushContent;
    }

    /**
     * Without an image path the notification is posted at once. Otherwise it is posted only when
     * ImageLoader calls back, with the downloaded bitmap as the big picture.
     */
    public static void showPushNotification(Context context, int type, String pushContent, String title, String content, String imagePath) {
        Intent intent = createNotifyIntent(context, type, pushContent);
        if (TextUtils.isEmpty(imagePath)) {
            postNotification(intent, title, content, null);
        } else {
            ImageLoader.loadImage(BpApplication.getContext(), imagePath, new ImageLoader.ImageDownloadListener() {

                @Override
                public void onImageDownload(Bitmap bitmap) {
                    postNotification(intent, title, content, bitmap);
                }
            });
        }
    }

    public static void startPushActivity(Context context, int type, String pushContent) {
        try {
            Intent intent = createNotifyIntent(context, type, pushContent);
            // Starts only when some activity resolves the intent, so no launch with nothing to
            // receive it is attempted. Any other exception is printed and ignored.
            if (intent != null) {
                if (intent.resolveActivity(AppContextHolder.getContext().getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handlePushIntent(Context context, Intent intent) {
        if(intent == null || intent.getExtras() == null) {
            return;
        }
        // getInt gives 0 when "type" is absent or not stored as an int, and 0 is treated as "not a
        // push".
        int type = intent.getExtras().getInt("type");
        if (type == 0) {
            return;
        }
        String pushContent = getPushContent(intent);
        startPushActivity(context, type, pushContent);
    }

    /**
     * 获取 type
     */
    public static int getPushType(Intent intent) {
        // Reads "type" as a string and parses it. "103" gives 103, while a missing intent, missing
        // extras, or text such as "abc" (caught NumberFormatException) gives 0.
        if (intent == null) {
            Log.d("FirebaseMessage", "getType : intent == null");
            return 0;
        }
        int pushType = 0;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                // 接收data区域自定义数据；
                pushType = Integer.parseInt(bundle.getString("type", "0"));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("FirebaseMessage", "e = " + e.toString());
            }
        }
        return pushType;
    }

    public static void postNotification(Intent intent, String title, String content, Bitmap image) {
        Context context = BpApplication.getContext();
        // The request code is always 0, so each new notification's PendingIntent matches the
        // previous one and takes this push's extras; FLAG_ONE_SHOT lets it fire only once, after
        // which a tap on an older matching notification does nothing. FLAG_IMMUTABLE is required
        // from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The same channel ID is given to the builder and to the channel created below, so on Oreo
        // and later the notification lands in that channel.
        String channelId = AppContextHolder.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //获取应用icon
        Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.logo)).getBitmap();
        //创建Notification
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.notification_icon48px)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setLargeIcon(bitmap)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // With an image, the expanded notification shows it as a big picture, and
        // bigLargeIcon(null) hides the logo in the expanded view.
        if (image != null) {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .bigPicture(image)
                            .bigLargeIcon(null));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            // The channel is created on every post. For an ID that already exists this does not
            // reset the settings the user chose.
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 0 makes each push replace the previous notification instead of adding
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
