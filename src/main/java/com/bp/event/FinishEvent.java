package com.bp.event;

/**
 * EventBus event that asks the wallpaper screen to close.
 */
public class FinishEvent {
}
