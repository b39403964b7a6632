package com.bp.launcher.model;

/**
 * The server's reply envelope: {code, msg, result}, where result holds the payload as JSON text.
 */
public class ResponseModel {
    public int code;
    public String msg;
    public String result;

    public boolean success() {
        return code == 0;
    }
}
