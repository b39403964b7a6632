package com.bp.model;

/**
 * The app promoted in the exit dialog.
 */
public class RecommdModel {
    public String pkgName;
    public String title;
    public String desc;
    public String iconPath;
    public String recomPath;
}
