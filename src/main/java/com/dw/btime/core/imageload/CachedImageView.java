/*
 * Keeps ImageCacheMgr's display count for a bitmap in step with whether this view is showing it.
 * Setting a bitmap lowers the count of the bitmap shown before and raises the count of the new
 * one. Setting a drawable or a resource only lowers the old count. Detaching from the window
 * lowers the count once, and a flag makes the next replacement skip a second decrement.
 */
package com.dw.btime.core.imageload;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.Logger;

/**
 * 增加引用计数，用于显示缓存判断
 */
public class CachedImageView extends ImageView {
    private static final String TAG = "CachedImageView";
    /**
     * ImageView.setImageBitmap passes its bitmap on through setImageDrawable, so this flag tells
     * that inner call that removeOld has already run and must not run again.
     */
    public boolean imgBmpSet = false;
    // True once the current bitmap's display count was already lowered on detach.
    private boolean countReleased = false;

    public CachedImageView(Context context) {
        super(context);
    }

    public CachedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CachedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CachedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        imgBmpSet = true;
        removeOld();
        super.setImageBitmap(bm);
        addNew(bm);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // A direct setImageDrawable call releases the old bitmap. The nested call coming from
        // setImageBitmap only clears the flag.
        if (!imgBmpSet) {
            removeOld();
        } else {
            imgBmpSet = false;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        removeOld();
        super.setImageResource(resId);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach releases the shown bitmap's count at most once, even if the view is detached
        // again without a new image being set.
        if (!countReleased) {
            removeOld();
            countReleased = true;
        }
    }

    public final void removeOld() {
        // The first removeOld after a detach skips the decrement, because detach already lowered
        // this bitmap's count. Clearing the flag makes later replacements decrement again.
        if (countReleased) {
            countReleased = false;
            return;
        }
        Drawable oldDrawble = getDrawable();
        if (oldDrawble != null) {
            // Only BitmapDrawable contents are counted, so resource, color or other drawables
            // leave the cache counts unchanged.
            if (oldDrawble instanceof BitmapDrawable) {
                Bitmap oldBmp = ((BitmapDrawable) oldDrawble).getBitmap();
                ImageCacheMgr.getInstance().decreaseDisplayCount(oldBmp);
                Logger.d(TAG, "removeOld : oldBmp = " + oldBmp);
            }
        }
    }

    public final void addNew(Bitmap bitmap) {
        // increaseDisplayCount matches cached entries by object identity, so a bitmap that is not
        // in the cache changes no count.
        ImageCacheMgr.getInstance().increaseDisplayCount(bitmap);
        Logger.d(TAG, "addNew : bmp = " + bitmap);
    }
}
