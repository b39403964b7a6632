/*
 * Carries one sticker between Android components as a Parcelable. writeToParcel writes the file
 * name and then the emoji list, and the Parcel constructor reads them back in that same order, so
 * the two must change together.
 */
package com.bp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker of a pack: its asset file name (inside the pack's folder) and its emojis.
 */
public class Sticker implements Parcelable {

    public final String imageFileName;
    public final List<String> emojis;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    protected Sticker(Parcel in) {
        imageFileName = in.readString();
        // readStringList fills a list that already exists, so an empty ArrayList is created before
        // the read.
        emojis = new ArrayList<>();
        in.readStringList(emojis);
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
    }
}
