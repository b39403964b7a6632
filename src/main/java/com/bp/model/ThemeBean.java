/*
 * Describes one theme store entry and passes it between components as a Parcelable.
 * getImgPreviewList chooses the preview source. When the local image list has entries, it uses
 * that list and swaps each image for its cached file if the file exists; otherwise it uses
 * previewList. getBgPath takes the first entry of that result.
 */
package com.bp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A launcher theme in the theme store. tagFeature: 0 none, 1..3 the list tag shown. The own
 * theme's previews come from localImgList (cached images first), other themes' from previewList.
 */
public class ThemeBean implements Parcelable {
    public String pkgName;
    public String title;
    public String icon;
    public int tagFeature;
    public boolean isGoogleAd;
    public List<String> previewList;
    public List<ThemeImgMode> localImgList;

    public ThemeBean() {
    }

    public List<String> getImgPreviewList() {
        if (localImgList == null || localImgList.isEmpty()) {
            return previewList;
        }
        ArrayList<String> list = new ArrayList<>();
        for (ThemeImgMode img : localImgList) {
            File file = img.getLocalFile();
            list.add(file != null && file.exists() ? "file://" + file.getAbsolutePath() : img.guidePath);
        }
        return list;
    }

    /**
     * The first preview image, shown blurred behind the previews and as the list thumbnail.
     */
    public String getBgPath() {
        List<String> list = getImgPreviewList();
        // Null when there are no previews at all, whether the chosen list is null or empty.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    protected ThemeBean(Parcel in) {
        pkgName = in.readString();
        title = in.readString();
        icon = in.readString();
        tagFeature = in.readInt();
        isGoogleAd = in.readByte() != 0;
        // localImgList is not parcelled, so a copy read here always previews from previewList.
        previewList = in.createStringArrayList();
    }

    public static final Creator<ThemeBean> CREATOR = new Creator<ThemeBean>() {
        @Override
        public ThemeBean createFromParcel(Parcel in) {
            return new ThemeBean(in);
        }

        @Override
        public ThemeBean[] newArray(int size) {
            return new ThemeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeInt(tagFeature);
        dest.writeByte((byte) (isGoogleAd ? 1 : 0));
        dest.writeStringList(previewList);
    }
}
