package com.bp.model;

import java.util.List;

/**
 * The notify page's feed: emoji packs, recommended apps, icon packs and wallpapers.
 */
public class NotifyModel {
    public List<EmojiType> emoji;
    public List<APPCommModel> app;
    public List<IconModel> icon;
    public List<WallpaperModel> wallpaper;
}
