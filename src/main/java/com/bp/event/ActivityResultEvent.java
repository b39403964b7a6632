package com.bp.event;

/**
 * An activity result passed on to the fragments of the screen.
 */
public class ActivityResultEvent {
    public int requestCode;
    public int resultCode;
}
