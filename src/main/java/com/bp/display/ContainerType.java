package com.bp.display;

/**
 * Where a launcher item is placed.
 */
public enum ContainerType {
    Desktop,
    Dock
}
