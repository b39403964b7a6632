package com.bp.launcher.model;

/**
 * A recommended H5 game: its icon, name and the page that plays it.
 */
public class RecommendGameModel {
    public int resourceId;
    public String name;
    public String iconUrl;
    public String playUrl;
}
