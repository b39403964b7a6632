package com.bp.home.listener;

/**
 * Registered with AppListManager.addCallback.
 */
public interface AppCallback {
}
