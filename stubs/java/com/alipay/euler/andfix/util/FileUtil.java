/*
 * Stand-in for AndFix (com.alipay.euler.andfix), written from the app's callers: file helper;
 * deleteFile removes a file, or a folder with everything in it.
 */
package com.alipay.euler.andfix.util;

import java.io.File;

public class FileUtil {

    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
