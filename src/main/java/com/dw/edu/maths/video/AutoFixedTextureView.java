/*
 * A TextureView that re-measures itself so its shape follows a set video aspect ratio, depending
 * on the resize mode. Setters store the ratio or mode and request a layout only when the value
 * changes, and onMeasure then narrows one side of the size the parent allowed.
 */
package com.dw.edu.maths.video;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.util.BTLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Auto Resize TextureView
 */
public class AutoFixedTextureView extends TextureView {

    /**
     * SOURCE retention means the marker exists only in source, where it tags int parameters that
     * take one of the RESIZE_MODE_* values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResizeMode {
    }

    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    public static final int RESIZE_MODE_FILL = 3;

    /**
     * Width divided by height. A value of 0 or less means no ratio is known yet, and onMeasure
     * then keeps the parent's size.
     */
    public float videoAspectRatio;
    public int resizeMode = RESIZE_MODE_FIT;

    public float getVideoAspectRatio() {
        return videoAspectRatio;
    }

    public AutoFixedTextureView(Context context) {
        this(context, null);
    }

    public AutoFixedTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            final Resources.Theme theme = context.getTheme();
            TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.AutoFixedTextureView, 0, 0);
            try {
                // Reads the first attribute of the styleable and falls back to FIT when it is
                // absent.
                resizeMode = a.getInt(0, RESIZE_MODE_FIT);
            } finally {
                a.recycle();
            }
        }
    }

    public void setAspectRatio(float aspectRatio) {
        BTLog.d("AutoFixedTextureView", "setAspectRatio: " + aspectRatio);
        if (this.videoAspectRatio != aspectRatio) {
            this.videoAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(@ResizeMode int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (resizeMode == RESIZE_MODE_FILL || videoAspectRatio <= 0f) {
            return;
        }

        BTLog.d("AutoFixedTextureView", "onMeasure: ");

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // 计算view aspect
        float viewAspectRatio = width / (float) height;

        // 计算aspect ratio
        float aspectDeformation = videoAspectRatio / viewAspectRatio - 1;
        // Differences of up to 1% are left alone, so that rounding does not trigger a second
        // measure pass.
        if (Math.abs(aspectDeformation) <= 0.01f) {
            return;
        }

        // Example: a 1000x1000 view with a 16:9 video gives a deformation of about 0.78. FIT and
        // FIXED_WIDTH give 1000x562, while FIXED_HEIGHT gives 1777x1000.
        switch (resizeMode) {
            case RESIZE_MODE_FIXED_WIDTH:
                height = (int) (width / videoAspectRatio);
                break;
            case RESIZE_MODE_FIXED_HEIGHT:
                width = (int) (height * videoAspectRatio);
                break;
            default:
                // A positive deformation means the video is wider than the view, so FIT keeps the
                // width and shrinks the height. Otherwise it keeps the height and shrinks the
                // width.
                if (aspectDeformation > 0) {
                    height = (int) (width / videoAspectRatio);
                } else {

                    width = (int) (height * videoAspectRatio);
                }
                break;
        }

        // Measuring again with EXACTLY specs makes the computed size the final measured size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
