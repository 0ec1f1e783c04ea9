package com.dw.edu.maths.edubean.imageloader;

import java.io.Serializable;
import java.util.List;

/**
 * An image (or video) to load: the server's description (fid, url, size, the offered quality
 * sizes) plus how it is shown (display size, fitType) and what the loader resolved (loadUrl,
 * qualitySize, fileSize). Plain fields, read and written directly by the image loader.
 */
public class FileModel implements Serializable {
    public static final long serialVersionUID = 1L;

    public String fid;
    public String url;
    public int width;
    public int height;
    /** The image's sizes on offer, smallest first. */
    public List<QualityModel> imageList;
    /** The video's qualities on offer. */
    public List<QualityModel> videoList;

    /** 0 = redraw at fileSize, 1 = fill the display, 2 = show whole. */
    public int fitType;
    public int displayWidth;
    public int displayHeight;
    /** A file on the device (loadUrl is a path); with isVideo its thumbnail at startPos (ms). */
    public boolean isLocal;
    public boolean isVideo;
    public long startPos;

    /** Resolved by ImageSizeUtils / FileModelCreator. */
    public String loadUrl;
    public int qualitySize;
    public int fileSize;
    public int requestTag;

    /** One offered size (longer side, px) and its url. */
    public static class QualityModel implements Serializable {
        public static final long serialVersionUID = 1L;

        public String url;
        public int size;
    }
}
