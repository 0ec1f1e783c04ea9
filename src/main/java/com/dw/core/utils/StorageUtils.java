package com.dw.core.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {
    /**
     * True when external storage is mounted read-write.
     */
    public static boolean isSDCardValid() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Free bytes on external storage, or 0 when it is not mounted or cannot be read.
     */
    public static long getSDAvailableStore() {
        if (!isSDCardValid()) {
            return 0;
        }
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return statFs.getAvailableBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Total bytes of the internal data partition, or 0 when it cannot be read.
     */
    public static long getRomTotalSize() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return statFs.getTotalBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
