/*
 * Draws a horizontal, vertically centred row of round dots across the view's full width and lets
 * the caller switch the dot colour between two fixed shades. Every constructor calls initResource
 * to build the single Paint, which onDraw reads and setEnable recolours before forcing a redraw.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dw.core.utils.ScreenUtils;

/**
 * 指示器
 */
public class PointindIncatorView extends View {

    public Paint mPaint;

    public PointindIncatorView(Context context) {
        super(context);
        initResource();
    }

    public PointindIncatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResource();
    }

    public PointindIncatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResource();
    }

    public PointindIncatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initResource();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int i = 0;
        while (true) {
            // Dots start 4dp from the left and repeat every 11dp until one would pass the right
            // edge; if these convert to 8px and 22px on a 100px-wide view, dots fall at 8, 30, 52,
            // 74 and 96.
            float locx = ScreenUtils.dp2px(getContext(), 4) + i * ScreenUtils.dp2px(getContext(), 11);
            float locy = measuredHeight / 2f;
            if (locx <= measuredWidth) {
                canvas.drawPoint(locx, locy, mPaint);
                i++;
            } else {
                break;
            }
        }
        canvas.save();
    }

    public final void initResource() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // With a ROUND cap, drawPoint renders each point as a filled circle 4dp across.
        mPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 4));
        mPaint.setColor(Color.parseColor("#F3F3F3"));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Enabled switches to the second colour, while disabled restores the one set in initResource;
     * invalidate makes onDraw repaint with it.
     */
    public void setEnable(boolean enable) {
        if (enable) {
            mPaint.setColor(Color.parseColor("#D3DEFF"));
        } else {
            mPaint.setColor(Color.parseColor("#F3F3F3"));
        }
        invalidate();
    }
}
