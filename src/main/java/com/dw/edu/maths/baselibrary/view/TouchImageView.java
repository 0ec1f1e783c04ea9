/*
 * mMatrix maps the drawable onto the view, and fitImage resets it to a centred fit with mScale 1
 * whenever the drawable or the view size changes. Pinches and double taps go through zoomBy, and
 * drags post a translation. Both end in fixBounds, which shifts the matrix back into place using
 * the rectangle from getImageRect. canScrollHorizontallyFroyo reads the same rectangle.
 */
package com.dw.edu.maths.baselibrary.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that fits the view and can be zoomed (pinch, double tap) and panned. While it can still
 * pan sideways, canScrollHorizontallyFroyo tells a surrounding pager to leave the drag to it.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Zoom on top of the fit, tracked apart from the matrix because the matrix also holds the fit
     * scale; only zoomBy and fitImage change it.
     */
    private float mScale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy give the finger's movement reversed, so they are negated to make the
                // image follow the finger.
                mMatrix.postTranslate(-dx, -dy);
                fixBounds();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, the factor 1/mScale returns to the fit (at 3 it is 1/3); at the
                // fit it doubles. The zoom is centred on the tapped point.
                zoomBy(mScale > 1f ? 1f / mScale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** True when the image can still move in that direction (direction < 0: left, > 0: right). */
    public boolean canScrollHorizontallyFroyo(int direction) {
        // At mScale 1 the fitted image is no larger than the view, so there is nothing to pan.
        if (mScale <= 1f || !getImageRect()) {
            return false;
        }
        if (direction < 0) {
            // One pixel of slack keeps rounding after fixBounds from reporting an edge as still
            // movable.
            return mRect.left < -1;
        }
        return mRect.right > getWidth() + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always true, so this view receives the whole gesture; a confirmed single tap becomes
        // performClick.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        if (mMatrix == null) {
            // Called from the parent constructor before this class's fields are set.
            return;
        }
        Drawable d = getDrawable();
        mScale = 1f;
        mMatrix.reset();
        // Before layout, or for a drawable with no intrinsic size, the matrix stays identity.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float x, float y) {
        // Clamps the scale, then recomputes the factor actually applied: mScale 3 times 2 is cut
        // to 4, so the matrix scales by 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = target / mScale;
        mScale = target;
        mMatrix.postScale(factor, factor, x, y);
        fixBounds();
    }

    /** Keeps the image edges on the view's edges and centres a side smaller than the view. */
    private void fixBounds() {
        if (!getImageRect()) {
            return;
        }
        float dx = 0;
        float dy = 0;
        if (mRect.width() <= getWidth()) {
            // An image narrower than the view is centred, e.g. view 1080, image 800 at left 50
            // gives dx = 140 - 50 = 90.
            dx = (getWidth() - mRect.width()) / 2 - mRect.left;
        } else if (mRect.left > 0) {
            dx = -mRect.left;
        } else if (mRect.right < getWidth()) {
            dx = getWidth() - mRect.right;
        }
        if (mRect.height() <= getHeight()) {
            dy = (getHeight() - mRect.height()) / 2 - mRect.top;
        } else if (mRect.top > 0) {
            dy = -mRect.top;
        } else if (mRect.bottom < getHeight()) {
            dy = getHeight() - mRect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    private boolean getImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return false;
        }
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The drawable's bounds, mapped through the matrix, give where the image sits in the view.
        mMatrix.mapRect(mRect);
        return true;
    }
}
