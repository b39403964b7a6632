package com.bp.display;

/**
 * Where an item view is shown; decides how its icon and label are drawn.
 */
public enum ItemSource {
    DRAWER
}
