package com.torlerex.myfiles.extra;

import java.io.File;

public class CounterUtils {
    /**
     * The number of files in the folder at path, 0 when it is missing.
     */
    public static int getFileCount(String path) {
        File[] files = new File(path).listFiles();
        return files == null ? 0 : files.length;
    }
}
