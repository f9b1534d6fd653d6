package com.evrovan.speech.utils;

import java.io.File;

/**
 * File helpers for the audio directory and the error log.
 */
public class FileOperator {

    /**
     * Makes the directory at path, with its missing parents when withParents, after deleting what
     * stands there first when replace. Returns whether the directory exists afterwards.
     */
    public static boolean createDirectory(String path, boolean withParents, boolean replace) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        if (replace) {
            // replace deletes whatever stands at path, file or directory, so a plain file there
            // does not block mkdir.
            deleteFile(path);
        }
        if (dir.isDirectory()) {
            return true;
        }
        return withParents ? dir.mkdirs() : dir.mkdir();
    }

    /** Deletes the file, or the directory with all it holds; returns whether nothing is left there. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        // A path that never existed counts as deleted.
        return file.delete() || !file.exists();
    }
}
