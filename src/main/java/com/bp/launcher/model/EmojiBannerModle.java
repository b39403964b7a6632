/*
 * A one-field data holder whose only value is the string prePath.
 */
package com.bp.launcher.model;

public class EmojiBannerModle {
    public String prePath;
}
