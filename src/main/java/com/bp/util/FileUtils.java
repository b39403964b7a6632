package com.bp.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything under it. Returns false if anything stays.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
