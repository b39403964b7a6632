package com.bp.event;

/**
 * Posted when this app's theme has been applied.
 */
public class ThemeAppliedEvent {
}
