/*
 * Builds and shows a share dialog for one sticker image read from the app's assets. Construction
 * runs initView, which decodes the asset for the preview, copies it once into the external cache
 * share folder and wires two buttons. One button sends the cached file straight to WhatsApp
 * through ShareHelper; the other opens the system chooser. Both use the same cached file, exposed
 * through FileProvider on Android N and later. dismissDialog, isDialogShowing and showDialog
 * delegate to the ShareDialogHelper that initView creates.
 */
package com.bp.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bp.dialog.ShareDialogHelper;
import com.bp.util.EventTracker;
import com.bp.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.cocos2dx.lib.R;

import lib.share.core.ShareHelper;

public class StickerShareDialog {

    private Activity activity;
    private ImageView previewImage;
    private View dialogView;
    private boolean whatsAppInstalled;

    private String assetPath;
    private String filePath;

    private ShareDialogHelper dialogHelper;

    public StickerShareDialog(Activity activity, String assetPath, String fileName) {
        this.activity = activity;
        this.assetPath = assetPath;
        // The cached copy lives under the external cache "share" folder, named by fileName.
        this.filePath = activity.getExternalCacheDir() + "/share/" + fileName;
        initView();
    }

    // Maps a package name to the target app id used by the share builder
    private int getTargetAppId(String pkgName) {
        // Unknown package names give -1. Within this class, shareToApp is only called with the
        // WhatsApp package.
        int appId = -1;
        switch (pkgName) {
            case "com.facebook.katana":
                appId = ShareHelper.TARGET_FACEBOOK;
                break;
            case "com.whatsapp":
                appId = ShareHelper.TARGET_WHATSAPP;
                break;
            default:
                break;
        }
        return appId;
    }

    private Uri toShareUri(File file) {
        // From Android N, passing a file URI to another app throws FileUriExposedException, so a
        // content URI is used instead. Its authority must match the FileProvider declared in the
        // manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, "live.wallpaper.t910000536.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    private void shareGeneric(Context context, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser is titled with the app name from the cocos2dx library resources.
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.app_name)));
    }

    private void shareToApp(Context context, Uri uri, String pkgName) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);
        ShareHelper.Builder builder = new ShareHelper.Builder(context);
        builder.setShareTarget(getTargetAppId(pkgName));
        builder.setUris(uris);
        builder.build().share();
    }

    /**
     * Relies on initView having created dialogHelper; isDialogShowing and showDialog rely on it
     * too.
     */
    public void dismissDialog() {
        dialogHelper.dismiss();
    }

    public void initView() {
        try {
            dialogView = LayoutInflater.from(activity).inflate(live.wallpaper.t910000536.R.layout.emoji_share_dialog, null, false);
            previewImage = dialogView.findViewById(live.wallpaper.t910000536.R.id.detail_share_sticker);
            try (InputStream inputStream = activity.getAssets().open(assetPath)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                File file = new File(filePath);
                // An existing file is reused as it is, so two stickers given the same fileName
                // share one cached image.
                if (!file.exists()) {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // Rewind the asset stream after decoding so it can be copied to the share file
                    inputStream.reset();
                    AppUtils.writeStreamToFile(inputStream, filePath);
                }
                previewImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Checked once, when the dialog is built. Installing WhatsApp while the dialog is open
            // does not change what the send button does.
            whatsAppInstalled = WhatsAppChecker.isPackageEnabled("com.whatsapp", activity.getPackageManager());
            dialogView.findViewById(live.wallpaper.t910000536.R.id.detail_send_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (whatsAppInstalled) {
                        shareToApp(activity, toShareUri(new File(filePath)), "com.whatsapp");
                    } else {
                        Toast.makeText(activity, "You haven't installed WhatsApp yet", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialogView.findViewById(live.wallpaper.t910000536.R.id.detail_share_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the share tap with the asset path as its label before opening the
                    // chooser.
                    EventTracker.logEvent("L_Emoji_Store", "Emoji_Share_Click", String.valueOf(assetPath), 0L);
                    shareGeneric(activity, toShareUri(new File(filePath)));
                }
            });

            dialogHelper = new ShareDialogHelper();
            dialogHelper.show(activity, dialogView, 0, 0, false);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    public boolean isDialogShowing() {
        return dialogHelper.isShowing();
    }

    public void showDialog() {
        dialogHelper.showDialog();
    }

}
