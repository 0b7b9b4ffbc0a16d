/*
 * Reports whether anything, file or directory, exists at the given path.
 */
package com.lannonex.communityassistant.util;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }
}
