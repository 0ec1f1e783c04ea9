/*
 * Stands in for com.dw.share.ShareAction of the maker's share library (not available): where to
 * share (ShareMainActivity.PLATFORM_*) and what.
 */
package com.dw.share;

import com.dw.share.obj.BitmapObject;

public class ShareAction {
    private int mPlatform;
    private BitmapObject mBitmapObject;

    public ShareAction setPlatform(int platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withBitmap(BitmapObject bitmapObject) {
        mBitmapObject = bitmapObject;
        return this;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public BitmapObject getBitmapObject() {
        return mBitmapObject;
    }
}
