/*
 * Carries the fields of one downloadable resource, such as its ids, package name, localized
 * titles, preview and resource paths, and flags. It can be passed between components as a
 * Parcelable. The parcel constructor must read fields in exactly the order that writeToParcel
 * writes them: ints, strings and bytes interleaved as listed. resType, text and task are never
 * written, so an unparcelled copy holds their defaults.
 */
package com.bp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bp.activity.WallpaperDownloader;

public class ResMode implements Parcelable {
    public ResMode() {
    }

    public int resourceId;
    public String pkgName;
    public int resourceType;
    public int typeId;
    public int isNew;
    public int isLike;

    public String title;
    public String titleSc;
    public String titleCt;
    public String previewPathLarge;
    public int hasPreviews;
    public int level;

    public String resourcePath;
    public String guidePath;

    public boolean isad;

    /**
     * Lists only part of the fields; resourcePath, guidePath, level, isHot, isNotification and
     * unLock are left out.
     */
    @Override
    public String toString() {
        return "ResMode{" +
                "resourceId=" + resourceId +
                ", pkgName='" + pkgName + '\'' +
                ", resourceType=" + resourceType +
                ", typeId=" + typeId +
                ", isNew=" + isNew +
                ", isLike=" + isLike +
                ", title='" + title + '\'' +
                ", titleSc='" + titleSc + '\'' +
                ", titleCt='" + titleCt + '\'' +
                ", previewPathLarge='" + previewPathLarge + '\'' +
                ", isad=" + isad +
                '}';
    }

    /**
     * The read order mirrors writeToParcel step for step, because Parcel has no field names.
     * Swapping two reads shifts every later value, and an int read where a string was written can
     * corrupt the rest of the parcel.
     */
    protected ResMode(Parcel in) {
        resourceId = in.readInt();
        pkgName = in.readString();
        resourceType = in.readInt();
        typeId = in.readInt();
        isNew = in.readInt();
        isLike = in.readInt();
        isHot = in.readInt();
        isNotification = in.readInt();
        title = in.readString();
        titleSc = in.readString();
        titleCt = in.readString();
        previewPathLarge = in.readString();
        hasPreviews = in.readInt();
        // isad travels as a single byte, and only the value 1 reads back as true.
        isad = in.readByte() == 1;
        resourcePath = in.readString();
        guidePath = in.readString();
        level = in.readInt();
        unLock = in.readByte();
    }

    public static final Creator<ResMode> CREATOR = new Creator<ResMode>() {
        @Override
        public ResMode createFromParcel(Parcel in) {
            return new ResMode(in);
        }

        @Override
        public ResMode[] newArray(int size) {
            return new ResMode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resourceId);
        dest.writeString(pkgName);
        dest.writeInt(resourceType);
        dest.writeInt(typeId);
        dest.writeInt(isNew);
        dest.writeInt(isLike);
        dest.writeInt(isHot);
        dest.writeInt(isNotification);
        dest.writeString(title);
        dest.writeString(titleSc);
        dest.writeString(titleCt);
        dest.writeString(previewPathLarge);
        dest.writeInt(hasPreviews);
        // The boolean is encoded as byte 1 or 0 to match the constructor's `== 1` check.
        dest.writeByte(isad ? (byte) 1 : (byte) 0);
        dest.writeString(resourcePath);
        dest.writeString(guidePath);
        dest.writeInt(level);
        dest.writeByte(unLock);
    }

    public int isHot;
    public int isNotification;

    public int resType = 0;

    public byte unLock = 0;

    public String text;

    /**
     * Only the exact byte value 1 counts as unlocked; 0 and any other value read as locked.
     */
    public boolean isUnLock() {
        return unLock == 1;
    }

    public WallpaperDownloader task;
}
