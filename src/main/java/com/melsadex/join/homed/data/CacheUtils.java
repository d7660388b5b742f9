package com.melsadex.join.homed.data;

import java.io.File;

/**
 * Sizes of cache folders.
 */
public class CacheUtils {

    /** Bytes in the file, or in all files under the folder. */
    public static long getSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += getSize(child);
        }
        return size;
    }
}
