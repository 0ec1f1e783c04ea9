/*
 * Wraps an ImageView through a WeakReference, so a pending or pooled target does not keep the view
 * alive. getTarget returns null once the view has been collected or unInit has run.
 */
package com.dw.core.imageloader.request.target;

import android.widget.ImageView;

import com.dw.core.imageloader.request.RequestManager;

import java.lang.ref.WeakReference;

public class ImageViewTarget extends BaseTarget<ImageView>{
    public WeakReference <ImageView> mImageView;
    public ImageViewTarget(RequestManager requestManager, ImageView imageView) {
        super(requestManager);
        mImageView = new WeakReference<>(imageView);
    }

    public void setImageView(ImageView imageView){
        mImageView = new WeakReference<>(imageView);
    }

    @Override
    public ImageView getTarget() {
        if(mImageView != null) return mImageView.get();
        else return null;
    }

    @Override
    public String getKey() {
        if (mImageView == null || mImageView.get() == null) return String.valueOf(getIndex());
        String key = String.valueOf(getIndex());
        try {
            // Key is the view id, a space, the view hashCode, an underscore and the index, so id
            // 5, hash 1234 and index 0 give 5 1234_0. A collected view falls back to the index
            // alone.
            key = mImageView.get().getId() + " " + mImageView.get().hashCode() + "_" + getIndex();
        }catch (Exception e){
            e.printStackTrace();
        }
        return key;
    }

    @Override
    public void unInit() {
        super.unInit();
        mImageView = null;
    }
}
