package com.ss.common.base.util;

import java.io.File;

public class FileUtils {
    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static boolean delete(File file) {
        // Children are deleted first because a folder deletes only once it is empty. listFiles is
        // null for a plain file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
