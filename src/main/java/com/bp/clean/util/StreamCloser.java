/*
 * Closes a stream quietly: null is ignored, and an IOException is printed instead of thrown.
 */
package com.bp.clean.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamCloser {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
