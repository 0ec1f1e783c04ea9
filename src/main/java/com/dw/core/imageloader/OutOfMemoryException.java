/*
 * Checked exception; its message-taking constructor also calls releaseHalfCache on the shared
 * ImageCacheMgr, while the no-argument constructor does not.
 */
package com.dw.core.imageloader;

import com.dw.core.imageloader.ImageCacheMgr;

public class OutOfMemoryException extends Exception {

    public static final long serialVersionUID = 1L;

    public OutOfMemoryException() {
    }

    public OutOfMemoryException(String detailMessage) {
        super(detailMessage);
        ImageCacheMgr.getInstance().releaseHalfCache();
    }
}
