/*
 * Carries one camera's preview, picture and video size lists as public fields and prints them
 * compactly for logs, for example preview=[1920x1080,1280x720] picture=null video=[].
 */
package com.dw.edu.maths.qbb_camera.config;

import android.graphics.Rect;

import java.util.List;

/**
 * The preview, picture and video sizes one camera supports (each a Rect from 0,0).
 */
public class SupportSizesResult {
    public List<Rect> mSupportPreviewSizes;
    public List<Rect> mSupportPictureSizes;
    public List<Rect> mSupportVideoSizes;

    @Override
    public String toString() {
        return "preview=" + sizes(mSupportPreviewSizes) + " picture=" + sizes(mSupportPictureSizes)
                + " video=" + sizes(mSupportVideoSizes);
    }

    /**
     * Builds "[WxH,...]" from each Rect's width and height. A comma goes before every entry once
     * the builder holds more than the opening bracket. A null list prints as null and an empty
     * list prints as [].
     */
    private static String sizes(List<Rect> rects) {
        if (rects == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (Rect r : rects) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(r.width()).append('x').append(r.height());
        }
        return sb.append(']').toString();
    }
}
