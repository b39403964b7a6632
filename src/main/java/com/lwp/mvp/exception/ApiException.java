package com.lwp.mvp.exception;

/**
 * A failed request or data load, as reported to the MVP view.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
