/*
 * Builds a full-screen popup that previews an emoji image and offers a horizontal row of share
 * targets: one row per visible app from the app manager, plus a trailing "More" row. The
 * constructor builds everything at once. The image shows right away through ImageLoader, while a
 * background task downloads the same resource through Glide to a local file and stores its path.
 * Taps on a row do nothing until that path is set. After that, the file becomes a URI and goes
 * either to the system share chooser ("More") or to ShareHelper, with a platform code picked from
 * the package name.
 */
package com.bp.widget;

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

import lib.share.core.ShareHelper;

import com.bp.core.config.AppConfig;
import com.bp.display.IconUtils;
import com.bp.launcher.model.App;
import com.bp.launcher.widget.DividerVerticalLeft;
import com.bp.model.EmojiType;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.ImageLoader;
import com.bp.util.Logger;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class PopEmojiShare {
    private Context                  context;
    private EmojiType                emojiType;
    private PopupWindow              popupWindow;
    private View                     contentView;
    private ImageView                iv_close;
    private ImageView                iv_emoji;
    private RecyclerView             rvShare;
    /**
     * Package names of the share rows in display order, with the literal "More" appended last as a
     * marker; the adapter reads entries by position. For two visible apps A and B the list ends as
     * [A, B, "More"].
     */
    private List<String>             shareApps = new ArrayList<String>();
    /**
     * Local path of the downloaded emoji file. It stays null until the download task succeeds, and
     * share clicks return early while it is null or empty.
     */
    private String                   path;




    /**
     * The popup is built and the image download is started here, so callers only need
     * showPopWindow afterwards.
     */
    public PopEmojiShare(Context context, EmojiType emojiType) {
        this.context = context;
        this.emojiType = emojiType;
        initPopupWindow();
    }

    /**
     * Maps a package to the platform code passed to ShareHelper. Any package other than the two
     * listed yields -1.
     */
    private int getSharePlatform(String pkgName) {
        int sharePlatform = -1;
        switch (pkgName) {
            case "com.facebook.katana":
                sharePlatform = ShareHelper.TARGET_FACEBOOK;

                break;

            case "com.whatsapp":
                sharePlatform = ShareHelper.TARGET_WHATSAPP;

                break;
        }
        return sharePlatform;
    }

    private Uri getUri(File file) {
        String authority = "live.wallpaper.t910000536.fileprovider";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, authority, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Sends an ACTION_SEND intent with the image as EXTRA_STREAM through the system chooser,
     * titled with the app_name string, so the user can pick any app that accepts images.
     */
    private void shareImage(Context context, Uri imgUri) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
        context.startActivity(Intent.createChooser(shareIntent,
                context.getResources().getString(org.cocos2dx.lib.R.string.app_name)));

    }

    /**
     * ShareHelper takes a list, so the single image is wrapped in a one-element list.
     */
    private void shareImageUseApp(Context context, Uri imgUri, String pkgName) {
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        uriList.add(imgUri);

        ShareHelper.Builder builder = new ShareHelper.Builder(context);
        builder.setShareTarget(getSharePlatform(pkgName));
        builder.setUris(uriList);
        builder.build().share();
    }

    /**
     * Leaves the window alone once the hosting Activity is finishing or destroyed, and only prints
     * any exception from dismissing.
     */
    public void dismiss() {
        try {
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing() ||
                    ((Activity) context).isDestroyed()) {
                    return;
                }
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the constructor; each call appends another set of entries to shareApps and
     * replaces the window. Any Exception or Error is only printed, so popupWindow can stay null,
     * which showPopWindow and isPopShowing check for.
     */
    public void initPopupWindow() {
        try {
            List<App> apps = AppConfig.getAppManager().getVisibleApps();
            // Duplicates are removed before the rows are built. A null or empty result still
            // leaves the "More" row.
            apps = IconUtils.removeDuplicates(apps);
            if (apps != null && apps.size() > 0) {
                for (int i = 0; i < apps.size(); i++) {
                    // Each stored entry is used later as a package name for the icon, the label
                    // and the ShareHelper platform.
                    shareApps.add(apps.get(i)._packageName);
                }
            }
            shareApps.add("More");

            contentView = LayoutInflater.from(context).inflate(R.layout.w_pop_emoji_share, null, false);
            iv_emoji = contentView.findViewById(R.id.iv_emoji);
            ImageLoader.loadRoundedImage(context, iv_emoji, emojiType.resourcePath, R.drawable.emoji_default);
            // The preview and the download use the same resourcePath. The download fills path
            // asynchronously, and path gates the share clicks.
            new getImageAsyncTask(context).execute(emojiType.resourcePath);

            iv_close = contentView.findViewById(R.id.iv_share_close);
            iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null)
                                popupWindow.dismiss();
                        }
                    });
            rvShare = contentView.findViewById(R.id.rv_share);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                    RecyclerView.HORIZONTAL, false);

            ShareAdapter adp = new ShareAdapter();
            int horizontalSpacing = 23;
            DividerVerticalLeft dividerHorizontalLeft = new DividerVerticalLeft(horizontalSpacing);
            rvShare.setLayoutManager(layoutManager);
            rvShare.setAdapter(adp);
            rvShare.addItemDecoration(dividerHorizontalLeft);
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A non-null background lets outside touches dismiss the window on older platform
            // versions; setOutsideTouchable relies on it.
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

    public boolean isPopShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Shows the popup centred over parentView's window. It returns without showing when the
     * context, the anchor or the window is missing, or when the popup is already visible.
     */
    public void showPopWindow(View parentView) {
        try {
            Logger.debug("show  pop start");
            if (context == null || parentView == null || popupWindow == null) {
                Logger.debug("show loading pop check params context=" + context
                        + "| parentview=" + parentView);
                return;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                Logger.debug("show loading pop is showing");
                return;
            }
            popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            Logger.info("show loading pop end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds shareApps to horizontal rows of icon and label. The row type comes from the entry
     * text, not from the position.
     */
    private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareHolder> {
        /**
         * The two values only need to differ; they tell the "More" row apart from an app row.
         */
        private static final int TYPE_COMMON = 101;
        private static final int TYPE_MORE   = 100;

        @Override
        public int getItemCount() {
            return shareApps == null ? 0 : shareApps.size();
        }

        /**
         * Position 2 of [A, B, "More"] gives TYPE_MORE; positions 0 and 1 give TYPE_COMMON.
         */
        @Override
        public int getItemViewType(int position) {
            if ("More".equals(shareApps.get(position))) {
                return TYPE_MORE;
            }
            return TYPE_COMMON;
        }

        @Override
        public void onBindViewHolder(@NonNull ShareHolder holder, final int position) {
            final String pkgName = shareApps.get(position);
            int itemViewType = getItemViewType(position);
            // App rows take their icon and label from the package through AppUtils; the "More" row
            // uses a fixed drawable and text.
            if (itemViewType == TYPE_MORE) {
                holder.ivIcon.setImageResource(R.drawable.share_more);
                holder.tvLabel.setText("More");
            } else {
                holder.ivIcon.setImageDrawable(AppUtils.getAppIcon(pkgName));
                holder.tvLabel.setText(AppUtils.getAppLabel(pkgName));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps before the download finishes, or after it failed, are ignored without
                    // feedback.
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    EventTracker.logEvent("Emoji_MainPage", "Emoji_Share_Click",
                            String.valueOf(emojiType.title), 0);
                    int itemViewType = getItemViewType(position);

                    // The "More" row goes to the system chooser. Every other row goes to
                    // ShareHelper with the platform code from getSharePlatform.
                    if (itemViewType == TYPE_MORE) {
                        shareImage(context, getUri(new File(path)));
                    } else {
                        shareImageUseApp(context, getUri(new File(path)), pkgName);
                    }
                }
            });
        }

        @Override
        @NonNull
        public ShareAdapter.ShareHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                           int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_emoji_share, parent, false);
            return new ShareHolder(view);
        }

        class ShareHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvLabel;

            public ShareHolder(@NonNull View itemView) {
                super(itemView);
                ivIcon = itemView.findViewById(R.id.iv_share_icon);
                tvLabel = itemView.findViewById(R.id.tv_share_label);
            }
        }
    }

    /**
     * Downloads the emoji resource off the main thread and stores the local file's path on the
     * main thread. A failed download leaves path untouched.
     */
    private class getImageAsyncTask extends AsyncTask<String, Void, File> {
        private final Context context;

        public getImageAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... params) {
            String imgUrl = params[0];
            Log.d("imgUrl", imgUrl);
            File file = null;
            try {
                // get() blocks until Glide finishes, which is why this runs in doInBackground.
                // Integer.MIN_VALUE for both sizes is Glide's value for the original size. Any
                // exception is swallowed and null is returned.
                file = Glide
                        .with(context)
                        .download(imgUrl)
                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (Exception ex) {

            }
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            if (result == null) {
                return;
            }
            path = result.getPath();
            Logger.info("glide path = " + path);
        }
    }
}
