/*
 * Static helpers that derive file names and paths and make sure a file exists.
 */
package com.galrenex.basic.common.utils;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * File and path helpers of the download utilities.
 */
public class QuecFileUtil {

    /**
     * The last path segment of a URL, e.g. "a.bin" for "https://host/x/a.bin?v=1".
     */
    public static String getNameForUrl(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? String.valueOf(url.hashCode()) : name;
    }

    public static String appendPath(String dir, String name) {
        // Adds a separator only when dir lacks one: "/a" and "/a/" both give "/a/b" for name "b".
        return dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
    }

    public static File getFileByPath(String path) {
        // A null or blank path gives null, which makes createOrExistsFile return false.
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * True when the file exists afterwards; parent folders are made as needed.
     */
    public static boolean createOrExistsFile(String path) {
        File file = getFileByPath(path);
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // A directory already at the path counts as failure.
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // Returns false if the file appeared between the exists check and this call.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
