/*
 * Defines the launcher's quick actions and carries them out. The static actions array pairs eight
 * ActionType values with icons. findAction looks an entry up by enum name, and performAction
 * switches on its type to start a system intent, open the theme list, show categories or a
 * music-app folder dialog, or raise the volume panel.
 */
package com.bp.display;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.bp.core.config.AppConfig;
import com.bp.launcher.activity.HomeActivity;
import com.bp.launcher.activity.ThemeListActivity;
import com.bp.launcher.model.App;
import com.bp.launcher.widget.AppFolderDialog;

import java.util.List;

import live.wallpaper.t910000536.R;

public class QuickActions {
    /**
     * ActionType.Adjust has no entry here, so findAction("Adjust") returns null.
     */
    static public QuickAction[] actions = new QuickAction[]{
            new QuickAction(ActionType.Open, R.drawable.arrow_right),
            new QuickAction(ActionType.Theme, R.drawable.theme),
            new QuickAction(ActionType.Category, R.drawable.category),
            new QuickAction(ActionType.VolumeDialog, R.drawable.volume),
            new QuickAction(ActionType.DeviceSettings, R.drawable.settings),
            new QuickAction(ActionType.Music, R.drawable.music),
            new QuickAction(ActionType.Camera, R.drawable.camera),
            new QuickAction(ActionType.Phone, R.drawable.call)
    };

    /**
     * Open and Adjust have no case and do nothing. Category goes through the static
     * HomeActivity.instance rather than the given context, and Music casts the context to
     * HomeActivity, so that action needs a HomeActivity.
     */
    static public void performAction(QuickAction action, Context context) {
        switch (action.type) {
            case Theme: {
                context.startActivity(new Intent(context, ThemeListActivity.class));
                break;
            }
            case VolumeDialog:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        AudioManager audioManager = (AudioManager) context.
                                getSystemService(Context.AUDIO_SERVICE);
                        // Setting the ring stream to its own current level with FLAG_SHOW_UI shows
                        // the system volume panel without changing the volume.
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.
                                getStreamVolume(AudioManager.STREAM_RING), AudioManager.FLAG_SHOW_UI);
                    } catch (Exception e) {
                        // If the call throws, the user is sent to notification-policy access
                        // settings only when that access is not granted; otherwise nothing is
                        // shown.
                        NotificationManager notificationManager = (NotificationManager) context.
                                getSystemService(Context.NOTIFICATION_SERVICE);
                        if (!notificationManager.isNotificationPolicyAccessGranted()) {
                            context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                        }
                    }
                } else {
                    // isNotificationPolicyAccessGranted needs API 23, so older releases make the
                    // same call with no fallback.
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.
                            getStreamVolume(AudioManager.STREAM_RING), AudioManager.FLAG_SHOW_UI);
                }
                break;
            case DeviceSettings: {
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            }
            case Phone: {
                context.startActivity(new Intent(Intent.ACTION_DIAL));
                break;
            }
            case Camera: {
                context.startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                break;
            }
            case Category:
                HomeActivity.instance.showAppCategories();
                break;
            case Music: {
                List<App> appList = AppConfig.getAppManager().getMusicApps();
                // With no music apps, nothing is shown.
                if (appList.size() > 0) {
                    AppFolderDialog dialog = new AppFolderDialog();
                    HomeActivity activity = (HomeActivity) context;
                    dialog.show(activity, activity.getRootLayout(), appList);
                }
                break;
            }
        }
    }

    public enum ActionType {
        Open,
        Theme,
        Adjust,
        DeviceSettings,
        Category,
        VolumeDialog,
        Music,
        Camera,
        Phone
    }

    public static class QuickAction {
        public ActionType type;
        public int iconRes;
        /**
         * tag and label are not set by the constructor and stay null until assigned.
         */
        public String tag;
        public String label;

        public QuickAction(ActionType type, int iconRes) {
            this.type = type;
            this.iconRes = iconRes;
        }
    }


    /**
     * Compares against each constant's name, case-sensitively; "Camera" finds the camera entry,
     * while an unknown or null string returns null.
     */
    public static QuickAction findAction(String type) {
        for (QuickAction action : QuickActions.actions) {
            if (action.type.toString().equals(type))
                return action;
        }
        return null;
    }
}
