/*
 * Stands in for com.dw.share.obj.BitmapObject of the maker's share library (not available): the
 * picture a ShareAction carries.
 */
package com.dw.share.obj;

import android.graphics.Bitmap;

public class BitmapObject {
    private final Bitmap mBitmap;

    public BitmapObject(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
