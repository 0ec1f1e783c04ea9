/*
 * Maps a path to a MediaType code: the extension from the inherited getFileType is lowercased and
 * looked up in the image, audio and video lists in that order. An empty extension or no match
 * gives UNKNOWN.
 */
package com.dw.edu.maths.baselibrary.qbb_fun.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * File helpers of the app module on top of com.dw.core.utils.FileUtils: the media kind of a file,
 * told by its extension.
 */
public class FileUtils extends com.dw.core.utils.FileUtils {

    public static class MediaType {
        public static final int UNKNOWN = 0;
        public static final int IMAGE = 1;
        public static final int AUDIO = 2;
        public static final int VIDEO = 3;
    }

    /**
     * Entries are lowercase and start with a dot, and contains compares exactly, so a new entry
     * must keep that form to match.
     */
    private static final String[] IMAGE_EXTS = {".jpg", ".jpeg", ".jpe", ".png", ".gif", ".bmp", ".webp", ".heic"};
    private static final String[] AUDIO_EXTS = {".mp3", ".aac", ".amr", ".m4a", ".wav", ".ogg"};
    private static final String[] VIDEO_EXTS = {".mp4", ".3gp", ".mov", ".m4v", ".avi", ".mkv", ".ts", ".flv"};

    /** One of the MediaType values, by the path's extension. */
    public static int getMediaType(String path) {
        String ext = getFileType(path);
        if (TextUtils.isEmpty(ext)) {
            return MediaType.UNKNOWN;
        }
        // Locale.US keeps the case mapping the same under any default locale, e.g. ".MP4" becomes
        // ".mp4" and is VIDEO.
        ext = ext.toLowerCase(Locale.US);
        if (contains(IMAGE_EXTS, ext)) {
            return MediaType.IMAGE;
        }
        if (contains(AUDIO_EXTS, ext)) {
            return MediaType.AUDIO;
        }
        if (contains(VIDEO_EXTS, ext)) {
            return MediaType.VIDEO;
        }
        return MediaType.UNKNOWN;
    }

    private static boolean contains(String[] exts, String ext) {
        for (String e : exts) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
