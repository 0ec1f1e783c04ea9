/*
 * Draws the outlined focus square for FocusAdaptor. The color goes from white to green or red, and
 * a single shared hide runnable makes it invisible after a delay.
 */
package com.dw.edu.maths.eduim.media.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The square shown where the user tapped to focus: white while focusing, green when focused, red
 * when focusing failed; it hides itself after the given delay.
 */
public class FocusView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One instance shared by startFocus and setInvisibilityDelayed, so removeCallbacks can cancel
     * a hide that is still pending.
     */
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.WHITE);
    }

    public void startFocus() {
        // Without this, a hide posted for an earlier tap could hide the new square while it is
        // still focusing.
        removeCallbacks(mHide);
        mPaint.setColor(Color.WHITE);
        setVisibility(VISIBLE);
        invalidate();
    }

    public void focusSucceed() {
        // Only the color changes; the view stays visible until setInvisibilityDelayed hides it.
        mPaint.setColor(Color.GREEN);
        invalidate();
    }

    public void focusFailed() {
        mPaint.setColor(Color.RED);
        invalidate();
    }

    public void setInvisibilityDelayed(long delayMillis) {
        // Only the latest delay counts; a hide that is still pending is replaced.
        removeCallbacks(mHide);
        postDelayed(mHide, delayMillis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centered on the rectangle edge, so insetting it by half the width keeps
        // the whole 4-pixel line inside the view.
        float inset = mPaint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mPaint);
    }
}
