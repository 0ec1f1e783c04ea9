/*
 * Draws a rounded track across the whole view and, over it, a rounded fill from start to end as
 * fractions of the width. setValue clamps both values to 0..1 and invalidates, so onDraw repaints
 * with the new range.
 */
package com.dw.edu.maths.edustudy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dw.edu.maths.edustudy.R;

/**
 * A horizontal progress bar: a track, and the part between start and end (fractions 0..1) filled.
 */
public class KnowledgePointProgressView extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private double mStart;
    private float mEnd;

    public KnowledgePointProgressView(Context context) {
        this(context, null);
    }

    public KnowledgePointProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(context.getResources().getColor(R.color.edustudy_progress_track));
        mProgressPaint.setColor(context.getResources().getColor(R.color.edustudy_progress_fill));
    }

    public void setValue(double start, float end) {
        // Clamping example: setValue(-0.2, 1.5) stores 0 and 1, which fills the full width.
        mStart = Math.max(0, Math.min(1, start));
        mEnd = Math.max(0, Math.min(1, end));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // A corner radius of half the height makes both ends fully round.
        float radius = h / 2f;
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        // An end at or before start draws the track only. With width 200, start 0.25 and end 0.75,
        // the fill spans x 50 to 150.
        if (mEnd > mStart) {
            mRect.set((float) (w * mStart), 0, w * mEnd, h);
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}
