package com.bp.wallpaper;

/**
 * Options for loading a live wallpaper scene; the defaults are used.
 */
public class SceneConfig {
}
