/*
 * Describes one wallpaper entry in a list: its package name, preview and resource paths, unlock
 * state, and an optional native ad. It implements MultiItemEntity so a multi-type adapter can pick
 * a row layout from getItemType, and NotifyResModel for code that needs its paths and names.
 * Parcel reading and writing must keep the same field order. The ad object and the download task
 * are transient, are not parcelled, and must be reattached after a copy. hasReady and
 * getPreviewPath depend on the attached task and on a locally cached image, respectively.
 */
package com.bp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bp.activity.WallpaperDownloader;
import com.bp.util.AppUtils;
import com.bp.util.WallpaperUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.annotations.Expose;

import java.io.File;

public class WallpaperModel implements Parcelable, NotifyResModel, MultiItemEntity {
    public static final int ITEM_TYPE_AD = 0;
    public static final int ITEM_TYPE_NORMAL = 1;
    public static final int ITEM_TYPE_RECOMMEND = 2;

    public WallpaperModel() {

    }

    public int id;

    /**
     * Two models are equal when they share a non-null package name. A model whose pkgName is null
     * is therefore never equal to anything, not even itself.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof WallpaperModel) {
            WallpaperModel mode = (WallpaperModel) obj;
            return mode.pkgName != null && mode.pkgName.equals(this.pkgName);
        }
        return false;
    }

    public int isLike;
    public String pkgName;
    public String title;
    public String larPrePath;
    public String resPath;
    public String guidePath;
    public String moviePath;
    public String previewGif;
    public byte wallpaperType;
    public byte level;
    public byte unLock = 0;
    public byte type = 0;
    public int weight;
    public boolean isFirstUnLock = false;
    public String previewCachePath;
    public boolean isGoogleAd;
    @Expose(serialize = false, deserialize = false)
    public transient UnifiedNativeAd googleAd;

    @Override
    public String getClickUrl() {
        return null;
    }

    public String getPreviewPath() {
        File localFile = getLocalFile();
        if (localFile != null && localFile.exists()) {
            return "file://" + localFile.getAbsolutePath();
        }
        return this.guidePath;
    }

    public boolean downloadFail;

    /**
     * wallpaperType 2 is checked first, so a recommend entry stays a recommend row even when
     * isGoogleAd is set. Otherwise isGoogleAd picks between the ad row and the normal row.
     */
    @Override
    public int getItemType() {
        if (this.wallpaperType == 2) {
            return ITEM_TYPE_RECOMMEND;
        }
        return this.isGoogleAd ? ITEM_TYPE_AD : ITEM_TYPE_NORMAL;
    }

    @Override
    public String getGuidePath() {
        return guidePath;
    }

    @Override
    public String getPreviewCachePath() {
        return previewCachePath;
    }

    public boolean isUnLock() {
        return unLock == 1;
    }

    /**
     * Reports a change when level or weight differ, or when the file-name parts of guidePath,
     * resPath or moviePath differ. Two paths that differ only in their directories count as
     * unchanged.
     */
    public boolean checkResChanged(WallpaperModel model) {
        return level != model.level
                || !AppUtils.getFileName(guidePath).equals(AppUtils.getFileName(model.guidePath))
                || !AppUtils.getFileName(resPath).equals(AppUtils.getFileName(model.resPath))
                || !AppUtils.getFileName(moviePath).equals(AppUtils.getFileName(model.moviePath))
                || weight != model.weight;
    }

    @Override
    public String toString() {
        return "WallpaperModel{" +
                "pkgName='" + pkgName + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    /**
     * Reads back in the same order that writeToParcel writes. The three booleans are stored as
     * single bytes, where any nonzero value means true.
     */
    protected WallpaperModel(Parcel in) {
        id = in.readInt();
        isLike = in.readInt();
        pkgName = in.readString();
        title = in.readString();
        larPrePath = in.readString();
        resPath = in.readString();
        guidePath = in.readString();
        moviePath = in.readString();
        previewGif = in.readString();
        wallpaperType = in.readByte();
        level = in.readByte();
        unLock = in.readByte();
        type = in.readByte();
        weight = in.readInt();
        isFirstUnLock = in.readByte() != 0;
        previewCachePath = in.readString();
        downloadFail = in.readByte() != 0;
        isGoogleAd = in.readByte() != 0;
    }

    public static final Creator<WallpaperModel> CREATOR = new Creator<WallpaperModel>() {
        @Override
        public WallpaperModel createFromParcel(Parcel in) {
            return new WallpaperModel(in);
        }

        @Override
        public WallpaperModel[] newArray(int size) {
            return new WallpaperModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * googleAd and task are not written, so a parcelled copy always has them null until they are
     * reassigned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(isLike);
        dest.writeString(pkgName);
        dest.writeString(title);
        dest.writeString(larPrePath);
        dest.writeString(resPath);
        dest.writeString(guidePath);
        dest.writeString(moviePath);
        dest.writeString(previewGif);
        dest.writeByte(wallpaperType);
        dest.writeByte(level);
        dest.writeByte(unLock);
        dest.writeByte(type);
        dest.writeInt(weight);
        dest.writeByte((byte) (isFirstUnLock ? 1 : 0));
        dest.writeString(previewCachePath);
        dest.writeByte((byte) (downloadFail ? 1 : 0));
        dest.writeByte((byte) (isGoogleAd ? 1 : 0));
    }

    /**
     * Returns null when guidePath is empty or when WallpaperUtils.getImagePath throws. Otherwise
     * it returns a File that may not exist yet, so callers such as getPreviewPath must still check
     * exists().
     */
    @Override
    public File getLocalFile() {
        try {
            if (!TextUtils.isEmpty(this.guidePath)) {
                return new File(WallpaperUtils.getImagePath(this.guidePath));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getPkgName() {
        return this.pkgName;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public int getResId() {
        return 0;
    }

    /**
     * Marked transient and excluded from Gson both ways, so JSON and Java serialization skip the
     * live downloader.
     */
    @Expose(serialize = false, deserialize = false)
    public transient WallpaperDownloader task;

    /**
     * True only when a downloader is attached and its status field equals 2.
     */
    public boolean hasReady() {
        return task != null && task.status == 2;

    }
}
