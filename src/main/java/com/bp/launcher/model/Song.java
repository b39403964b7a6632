package com.bp.launcher.model;

/**
 * One audio row of the device's MediaStore, as the music list reads it; duration is in
 * milliseconds and url is the file path.
 */
public class Song {
    public int id;
    public String title;
    public String album;
    public int album_id;
    public String artist;
    public String url;
    public String display_name;
    public int duration;
    public long size;
}
