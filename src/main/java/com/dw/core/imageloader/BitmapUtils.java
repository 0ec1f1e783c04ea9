package com.dw.core.imageloader;

/**
 * The loader's name for com.dw.core.utils.BitmapUtils (used for cache keys, e.g. getRectFStr).
 */
public class BitmapUtils extends com.dw.core.utils.BitmapUtils {
}
