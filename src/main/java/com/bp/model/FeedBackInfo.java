package com.bp.model;

import java.io.File;

/**
 * What the feedback form submits: the text, a contact (method index and value) and up to three
 * screenshots.
 */
public class FeedBackInfo {
    public int contact_method;
    public String contact_info;
    public String feed_content;
    public File pic1;
    public File pic2;
    public File pic3;

    public void reset() {
        contact_method = 0;
        contact_info = null;
        feed_content = null;
        pic1 = null;
        pic2 = null;
        pic3 = null;
    }
}
