/*
 * Shows a full-screen popup with an emoji image above a horizontal row of share targets built from
 * the visible apps. The constructor does all the building through initViews: it loads the image
 * into its view and also starts a background Glide download, whose finished file path is stored in
 * imagePath. Tapping a row item does nothing until that path is set. After that, the file becomes
 * a Uri and goes either to the system chooser (the "More" entry) or to ShareHelper, with a target
 * picked from the app's package name. showPopup, isShowing and dismissPopup act on the PopupWindow
 * that initViews created.
 */
package com.bp.launcher.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.core.config.AppConfig;
import com.bp.display.IconUtils;
import com.bp.launcher.model.App;
import com.bp.model.EmojiType;
import com.bp.util.EventTracker;
import com.bp.util.ImageLoader;
import com.bp.util.Logger;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.share.core.ShareHelper;
import live.wallpaper.t910000536.R;

public class EmojiSharePopup {

    private Context context;
    private EmojiType emojiType;
    private View contentView;
    private PopupWindow popupWindow;
    /**
     * Share targets in list order; the adapter reads this by position, and an entry whose label is
     * exactly "More" is drawn and handled as the chooser item.
     */
    private List<App> apps;

    private RecyclerView shareList;
    private ImageView closeButton;
    private ImageView emojiImageView;
    /**
     * Local path of the downloaded emoji file, set on the main thread by
     * ImageLoadTask.onPostExecute. It stays null if the download fails, which turns every share
     * click into a no-op.
     */
    private String imagePath;

    /**
     * All building happens here, so the window and the download task exist as soon as the object
     * is made. If initViews throws partway, popupWindow stays null, and showPopup checks for that.
     */
    public EmojiSharePopup(Context context, EmojiType emojiType) {
        this.context = context;
        this.emojiType = emojiType;
        initViews();
    }

    /**
     * Skips dismissing when the hosting Activity is finishing or destroyed. A Context that is not
     * an Activity goes straight to the dismiss, and any exception from the window is printed
     * rather than thrown.
     */
    public void dismissPopup() {
        try {
            if (context != null && context instanceof Activity && (((Activity)context).isFinishing() || ((Activity)context).isDestroyed())) {
                return;
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: apps must be filled before the adapter is attached, because getItemCount and
     * getItemViewType read that field. The method is public, so calling it again replaces the
     * window and starts another download.
     */
    public void initViews() {
        try {
            apps = IconUtils.removeDuplicates(AppConfig.getAppManager().getVisibleApps());
            // When the app manager yields nothing, a single placeholder labelled "More" is added
            // so the row still offers the system chooser.
            if (apps == null || apps.size() == 0) {
                apps = new ArrayList<>();
                App more = new App();
                more._label = "More";
                apps.add(more);
            }

            contentView = LayoutInflater.from(context).inflate(R.layout.pop_emoji_share, null, false);
            emojiImageView = contentView.findViewById(R.id.iv_emoji);
            ImageLoader.loadRoundedImage(context, emojiImageView, emojiType.resourcePath, R.drawable.emoji_default);
            // The same resourcePath is loaded twice: once for display, and once by the task as a
            // local file, since sharing builds its Uri from new File(imagePath).
            new ImageLoadTask(context).execute(new String[]{emojiType.resourcePath});
            closeButton = contentView.findViewById(R.id.iv_share_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });

            shareList = contentView.findViewById(R.id.rv_share);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            ShareAdapter shareAdapter = new ShareAdapter();
            DividerVerticalLeft divider = new DividerVerticalLeft(23.0f);
            shareList.setLayoutManager(layoutManager);
            shareList.setAdapter(shareAdapter);
            shareList.addItemDecoration(divider);

            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // On older platform versions a PopupWindow only closes on an outside touch when it has
            // a background, so an empty BitmapDrawable is set alongside setOutsideTouchable.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.AnimBottom);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over the apps field; getItemViewType returns 100 for the "More" entry and 101 for
     * any real app.
     */
    private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {
        @NonNull
        @Override
        public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji_share, parent, false);
            return new ShareViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
            App app = apps.get(position);
            // The "More" entry gets a fixed icon and text instead of the App's own icon and label.
            if (getItemViewType(position) == 100) {
                holder.icon.setImageResource(R.drawable.share_more);
                holder.label.setText("More");
            } else {
                holder.icon.setImageDrawable(app.getIcon());
                holder.label.setText(app._label);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clicks that come before ImageLoadTask has produced a file, or after it
                    // failed, are ignored and nothing is logged.
                    if (TextUtils.isEmpty(imagePath)) {
                        return;
                    }
                    EventTracker.logEvent("L_Emoji_Store", "Emoji_Share_Click" , String.valueOf(emojiType.title), 0L);
                    // Example: with apps [WhatsApp, More], tapping position 1 opens the system
                    // chooser, and tapping position 0 goes through ShareHelper with the WhatsApp
                    // target.
                    if (getItemViewType(position) == 100) {	//more
                        shareImage(context, toContentUri(new File(imagePath)));
                    } else {
                        shareToApp(context, toContentUri(new File(imagePath)), app);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return apps == null ? 0 : apps.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type is decided by label equality, so a real app whose label is exactly "More"
            // is also treated as the chooser entry.
            if ("More".equals(apps.get(position)._label)) {
                return 100;
            }
            return 101;
        }

        class ShareViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;

            public ShareViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_share_icon);
                label = itemView.findViewById(R.id.tv_share_label);
            }
        }
    }

    /**
     * Picks the ShareHelper target by exact package-name match; only the Facebook app and WhatsApp
     * have constants here.
     */
    private int getAppShareType(App app) {
        // share target code passed to ShareHelper; -1 when the app has none
        int shareType = -1;
        switch (app._packageName) {
            case "com.facebook.katana":
                shareType = ShareHelper.TARGET_FACEBOOK;
                break;
            case "com.whatsapp":
                shareType = ShareHelper.TARGET_WHATSAPP;
                break;
            default:
                break;
        }

        return shareType;
    }

    private Uri toContentUri(File imageFile) {
        Uri imagePathUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imagePathUri = FileProvider.getUriForFile(context, "live.wallpaper.t910000536.fileprovider", imageFile);
        } else {
            imagePathUri = Uri.fromFile(imageFile);
        }
        return imagePathUri;
    }

    /**
     * Sends an ACTION_SEND image intent through a chooser titled with the app name, so the user
     * can pick any receiver.
     */
    private void shareImage(Context context, Uri uri) {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(org.cocos2dx.lib.R.string.app_name)));
    }

    /**
     * Wraps the single Uri in the list the builder takes. The App is used only for its target
     * code, so apps other than the two mapped ones pass -1.
     */
    private void shareToApp(Context context, Uri uri, App app) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);
        ShareHelper.Builder builder = new ShareHelper.Builder(context);
        builder.setShareTarget(getAppShareType(app));
        builder.setUris(uris);
        ShareHelper sharer = builder.build();
        sharer.share();
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Does nothing when the window was never created or is already up; otherwise it centers the
     * window over the parent view's window.
     */
    public void showPopup(View parentView) {
        try {
            Logger.debug("show  pop start");
            if (context == null || parentView == null || popupWindow == null) {
                Logger.debug("show loading pop check params context=" + context + "| parentview=" + parentView);
                return;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                Logger.debug("show loading pop is showing");
                return;
            }
            popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            Logger.debug("show loading pop end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the resource through Glide on a background thread and publishes the file path on the
     * main thread.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, File> {
        private final Context context;

        public ImageLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... strings) {
            String imgUrl = strings[0];
            Log.d("imgUrl", imgUrl);
            File imgFile = null;
            try {
                // Integer.MIN_VALUE for both sizes is Glide's SIZE_ORIGINAL, so the file is the
                // unresized download. get() blocks, which is why this runs in doInBackground.
                imgFile = Glide.with(context).download(imgUrl).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (Exception e) {
                // download failed; a null file is ignored in onPostExecute
            }

            return imgFile;
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                return;
            }

            // Only a successful download sets imagePath, and that is what makes the share clicks
            // act.
            imagePath = file.getPath();
            Logger.debug("glide path = " + imagePath);
        }
    }
}
