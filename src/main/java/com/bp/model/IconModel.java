/*
 * Holds one icon pack from the server and works out whether it is locked for this user.
 * getLocalLevel drops the stored level to 0 for premium users or when RewardManager has recorded
 * an unlock under getSeriesName. The pack travels between screens as a Parcelable, and equality
 * rests on iconId alone.
 */
package com.bp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bp.display.RewardManager;
import com.bp.util.AppUtils;
import com.bp.util.WallpaperUtils;

import java.io.File;

/**
 * An icon pack. level: 0 free, 1 unlocked by a rewarded video, 2 VIP only. Its series name
 * (typeName_iconId) names the unpacked folder and the unlock record.
 */
public class IconModel implements Parcelable, NotifyResModel {
    public int iconId;
    public String title;
    public String typeName;
    public String resourcePath;
    public String previewPath;
    public long updateTime;
    public int level;
    public boolean isAd;

    public IconModel() {
    }

    public String getSeriesName() {
        // Example: typeName "neon" and iconId 7 give "neon_7"; a null typeName gives "null_7".
        return typeName + "_" + iconId;
    }

    /**
     * The level that applies now: 0 for members and for packs already unlocked.
     */
    public int getLocalLevel() {
        if (AppUtils.isPremium() || RewardManager.getInstance().isUnlocked(getSeriesName())) {
            return 0;
        }
        return level;
    }

    @Override
    public File getLocalFile() {
        // No preview path means no local file; otherwise the file sits where
        // WallpaperUtils.getImagePath maps the preview path.
        if (TextUtils.isEmpty(previewPath)) {
            return null;
        }
        return new File(WallpaperUtils.getImagePath(previewPath));
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public String getGuidePath() {
        return previewPath;
    }

    @Override
    public int getResId() {
        return iconId;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Two packs with the same iconId are equal whatever their other fields, and hashCode
        // returns that id, so hash-based collections treat them as one entry.
        return obj instanceof IconModel && ((IconModel) obj).iconId == iconId;
    }

    @Override
    public int hashCode() {
        return iconId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * means changing both together.
     */
    protected IconModel(Parcel in) {
        iconId = in.readInt();
        title = in.readString();
        typeName = in.readString();
        resourcePath = in.readString();
        previewPath = in.readString();
        updateTime = in.readLong();
        level = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false.
        isAd = in.readByte() != 0;
    }

    public static final Creator<IconModel> CREATOR = new Creator<IconModel>() {
        @Override
        public IconModel createFromParcel(Parcel in) {
            return new IconModel(in);
        }

        @Override
        public IconModel[] newArray(int size) {
            return new IconModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iconId);
        dest.writeString(title);
        dest.writeString(typeName);
        dest.writeString(resourcePath);
        dest.writeString(previewPath);
        dest.writeLong(updateTime);
        dest.writeInt(level);
        dest.writeByte((byte) (isAd ? 1 : 0));
    }
}
