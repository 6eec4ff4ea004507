package com.letv.cloud.commonlibs.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage helpers.
 */
public class StorageUtils {

    /** Whether the external storage (sd card) is mounted and writable. */
    private static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on the sd card, 0 when there is none. */
    public static long getSdcardAvailableSpace() {
        if (!isSdcardMounted()) {
            return 0;
        }
        File path = Environment.getExternalStorageDirectory();
        try {
            StatFs stat = new StatFs(path.getPath());
            // Free blocks times block size: 1000 blocks of 4096 bytes give 4096000 bytes.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            // StatFs throws this for a path it can't stat. File.getUsableSpace is the fallback.
            return path.getUsableSpace();
        }
    }
}
