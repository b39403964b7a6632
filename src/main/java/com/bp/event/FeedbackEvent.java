package com.bp.event;

/**
 * Carries a filled-in feedback form to the screen that sends it.
 */
public class FeedbackEvent {
    public Object data;

    public FeedbackEvent(Object data) {
        this.data = data;
    }
}
