/*
 * Holds a wallpaper category and passes it between components as a Parcelable. writeToParcel
 * writes the code, name and icon in that order, and the Parcel constructor reads them back in the
 * same order.
 */
package com.bp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wallpaper category: its name, code and icon.
 */
public class WallpaperType implements Parcelable {
    public int code;
    public String name;
    public String icon;

    /**
     * Leaves code at 0 and both strings null until they are set.
     */
    public WallpaperType() {
    }

    protected WallpaperType(Parcel in) {
        code = in.readInt();
        name = in.readString();
        icon = in.readString();
    }

    public static final Creator<WallpaperType> CREATOR = new Creator<WallpaperType>() {
        @Override
        public WallpaperType createFromParcel(Parcel in) {
            return new WallpaperType(in);
        }

        @Override
        public WallpaperType[] newArray(int size) {
            return new WallpaperType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(name);
        dest.writeString(icon);
    }
}
