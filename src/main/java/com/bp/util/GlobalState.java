package com.bp.util;

/**
 * Process-wide counters; sessionCounter starts again at 0 with each new session id.
 */
public class GlobalState {
    public static int sessionCounter = 0;
}
