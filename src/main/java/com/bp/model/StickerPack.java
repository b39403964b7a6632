/*
 * Holds a sticker pack's metadata and its stickers, and passes them between components as a
 * Parcelable. The four constructor fields are final and fixed per pack; the other fields are set
 * after construction. writeToParcel and the Parcel constructor handle the same nineteen fields in
 * the same order, with booleans as one byte each and the stickers read through Sticker.CREATOR, so
 * a new field must go in at the same position in both.
 */
package com.bp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A WhatsApp sticker pack read from the assets (contents.json): what WhatsApp asks the sticker
 * provider for, plus the store's own fields (description, cover, size, type icon).
 */
public class StickerPack implements Parcelable {

    public final String identifier;
    public final String name;
    public final String publisher;
    public final String trayImageFile;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;
    public String imageDataVersion;
    public boolean avoidCache;
    public String androidPlayStoreLink;
    public String iosAppStoreLink;
    public String desc;
    public String cover;
    public String size;
    public String iconPath;
    /**
     * Starts empty so a pack built by the public constructor can take stickers at once; the Parcel
     * constructor replaces it with the list it reads.
     */
    public List<Sticker> stickers = new ArrayList<>();
    public boolean isAd;
    public boolean isWhitelisted;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
    }

    public boolean getIsWhitelisted() {
        return isWhitelisted;
    }

    /**
     * The asset path of the cover image; the tray icon when the pack names no cover.
     */
    public String getCover() {
        // For example, identifier "pack1" with tray file "tray.png" and no cover gives
        // "pack1/tray.png"; an empty cover string counts as no cover.
        return cover != null && cover.length() > 0 ? cover : identifier + "/" + trayImageFile;
    }

    public String getSize() {
        return size;
    }

    public String getIconPath() {
        return iconPath;
    }

    protected StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        imageDataVersion = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        avoidCache = in.readByte() != 0;
        androidPlayStoreLink = in.readString();
        iosAppStoreLink = in.readString();
        desc = in.readString();
        cover = in.readString();
        size = in.readString();
        iconPath = in.readString();
        // Rebuilds each Sticker through its own CREATOR, in the order that writeTypedList wrote
        // them.
        stickers = in.createTypedArrayList(Sticker.CREATOR);
        isAd = in.readByte() != 0;
        isWhitelisted = in.readByte() != 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeString(imageDataVersion);
        dest.writeByte((byte) (avoidCache ? 1 : 0));
        dest.writeString(androidPlayStoreLink);
        dest.writeString(iosAppStoreLink);
        dest.writeString(desc);
        dest.writeString(cover);
        dest.writeString(size);
        dest.writeString(iconPath);
        // Written after the strings and before the two trailing flags, the same point at which the
        // Parcel constructor reads it.
        dest.writeTypedList(stickers);
        dest.writeByte((byte) (isAd ? 1 : 0));
        dest.writeByte((byte) (isWhitelisted ? 1 : 0));
    }
}
