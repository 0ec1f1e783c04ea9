package com.dw.edu.maths.baselibrary.qbb_fun;

/**
 * One image (or video thumbnail) to load through ImageLoaderUtil. The caller sets either url or
 * gsonData (the server's file JSON, or a local file's JSON when local is set) and the display size;
 * ImageLoaderUtil resolves fileData, url and the cache files and writes them back here.
 */
public class FileItem {
    /** Item type of the list row that owns this file. */
    public int itemType;
    /** Position of this file among its row's files. */
    public int index;
    /** 0: exact size, 1: fit in the display box, 2: fit out (fill) the display box. */
    public int fitType;

    public String url;
    public String gsonData;
    /** FileData or LocalFileData built from gsonData. */
    public Object fileData;
    public boolean local;
    public boolean isVideo;
    public boolean isSquare;
    public boolean needOri;
    public boolean isIndependence;
    public int displayWidth;
    public int displayHeight;
    /** Video frame time for thumbnails; 0 or below takes the first frame. */
    public long startPos;

    public String cachedFile;
    public String existedFile;
    public String smallerCacheFile;
    public int loadState;
    public int requestTag;
    /** Identifies the file among a list (e.g. the message key of a chat image). */
    public String key;

    public FileItem(int itemType, int index) {
        this.itemType = itemType;
        this.index = index;
    }

    public FileItem(int itemType, int index, int fitType) {
        this(itemType, index);
        this.fitType = fitType;
    }
}
