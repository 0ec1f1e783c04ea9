package com.dw.edu.maths.baselibrary.config;

import android.content.Context;
import android.os.Environment;

import com.dw.edu.maths.baselibrary.engine.BTEngine;

import java.io.File;

/**
 * Where the app keeps files. The constants are fixed folders on external storage (pictures and
 * videos the user keeps in DCIM, the rest in the app's own folder under Android/data); the
 * methods resolve folders of the app context (BTEngine) when called. Paths have no trailing
 * separator unless said.
 */
public class FileConfig {

    private static final String APP_FOLDER = "maths";

    private static final String APP_DATA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.dw.edu.maths/files";

    /** Pictures the user saves (shared cards, web images). */
    public static final String SAVE_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + APP_FOLDER;

    /** Videos the user records and keeps. */
    public static final String VIDEO_DIR = SAVE_DIR;

    /** Video segments while recording, joined into VIDEO_DIR afterwards. */
    public static final String VIDEO_CAPTURE_TEMP_DIR = APP_DATA_DIR + "/video_capture_temp";

    /** Downloaded update apks. */
    public static final String UPGRADE_CACHE = APP_DATA_DIR + "/upgrade";

    private static Context getContext() {
        return BTEngine.singleton().getContext();
    }

    private static String getCacheRoot() {
        Context context = getContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    private static String getFilesRoot() {
        Context context = getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** Downloaded server files (FileCacheMgr, image urls' local paths). */
    public static String getFilesCachePath() {
        return getCacheRoot() + "/files";
    }

    /** Photos taken with the camera and cropped avatars before upload. */
    public static String getCaptureTempPath() {
        return getFilesRoot() + "/capture";
    }

    /** Prefix (ends with a separator) under which files are renamed just before deleting them. */
    public static String getDeleteFilePath() {
        File dir = new File(getCacheRoot(), "delete");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** Recorded audio; the folder is created, since callers create files right in it. */
    public static String getImAudiDir() {
        File dir = new File(getFilesRoot(), "im_audio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getImageCacheCacheDir() {
        return getCacheRoot() + "/image_cache";
    }

    public static String getUploadTmpFileDir() {
        return getCacheRoot() + "/upload_tmp";
    }

    /** Cached lesson videos. */
    public static String getVideoPath() {
        return getFilesRoot() + "/video";
    }

    public static String getCocosCachePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/cocos";
    }

    public static String getExoCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + "/exo";
    }
}
