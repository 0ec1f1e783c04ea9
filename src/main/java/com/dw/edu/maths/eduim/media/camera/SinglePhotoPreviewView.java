/*
 * Inflates im_single_photo_preview into itself and passes the taps of its back and next buttons to
 * one listener. The caller sets the bitmap and sizes the photo and the bottom bar to fit its own
 * screen.
 */
package com.dw.edu.maths.eduim.media.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.eduim.R;

/**
 * Full-screen look at the one photo just taken, with "retake" (back) and "use photo" (next).
 */
public class SinglePhotoPreviewView extends FrameLayout {

    public interface OnActionButtonClickListener {
        void onBackClick();

        void onNextClick();
    }

    private final ImageView mPhotoIv;
    private final View mBottomLayout;
    private OnActionButtonClickListener mListener;

    public SinglePhotoPreviewView(Context context) {
        this(context, null);
    }

    public SinglePhotoPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the inflated views children of this FrameLayout, so the
        // findViewById calls below find them; the inflation must come first.
        LayoutInflater.from(context).inflate(R.layout.im_single_photo_preview, this, true);
        mPhotoIv = findViewById(R.id.single_preview_iv);
        mBottomLayout = findViewById(R.id.single_preview_bottom);
        findViewById(R.id.single_preview_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is logged even when no listener is set.
                AopLog.autoLog(v);
                if (mListener != null) {
                    mListener.onBackClick();
                }
            }
        });
        findViewById(R.id.single_preview_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mListener != null) {
                    mListener.onNextClick();
                }
            }
        });
    }

    /**
     * One listener at a time: a later call replaces it, and null makes both buttons do nothing.
     */
    public void setOnActionButtonClickListener(OnActionButtonClickListener listener) {
        mListener = listener;
    }

    public void setPhotoBitmap(Bitmap bitmap) {
        mPhotoIv.setImageBitmap(bitmap);
    }

    public void setPhotoMarginTop(int marginTop) {
        // The cast to FrameLayout.LayoutParams needs the photo's parent in the inflated layout to
        // be a FrameLayout. Setting the params back is what makes the new margin show.
        LayoutParams lp = (LayoutParams) mPhotoIv.getLayoutParams();
        lp.topMargin = marginTop;
        mPhotoIv.setLayoutParams(lp);
    }

    public void setPhotoImageHeight(int height) {
        // The height is in px; setLayoutParams asks for a new layout.
        ViewGroup.LayoutParams lp = mPhotoIv.getLayoutParams();
        lp.height = height;
        mPhotoIv.setLayoutParams(lp);
    }

    public void setBottomLayoutHeight(int height) {
        ViewGroup.LayoutParams lp = mBottomLayout.getLayoutParams();
        lp.height = height;
        mBottomLayout.setLayoutParams(lp);
    }
}
