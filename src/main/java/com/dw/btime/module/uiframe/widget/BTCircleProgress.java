/*
 * Draws a stroked arc that either spins without end while its bar grows and shrinks, or eases
 * toward a target angle. The constructors that take attributes read the color, stroke width and
 * radius, then call spin(), so those views start spinning. The context-only constructor leaves
 * isSpinning false with a target of 0. init builds the paint from barColor and barWidth, so it
 * must run after the attributes are read. onSizeChanged computes arcRectf, and onDraw advances
 * mProgress by elapsed uptime times spinSpeed and calls invalidate to get the next frame while it
 * animates.
 */
package com.dw.btime.module.uiframe.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.dw.btime.module.uiframe.R;

public class BTCircleProgress extends View {
    private static final String TAG = "BTCircleProgress";

    /**
     * Shortest bar in degrees; barMaxLength is the longest, so barExtraLength ranges from 0 to
     * 254.
     */
    private final int barLength = 16;
    private final int barMaxLength = 270;
    /**
     * Milliseconds the bar holds its length before the next grow or shrink phase.
     */
    private final long pauseGrowingTime = 200;
    private Paint arcPaint;
    private RectF arcRectf;


    private int barColor;
    private int barWidth;
    /**
     * Meant as dp until initAttributeset converts it to pixels. The context-only constructor keeps
     * 28 as a raw pixel count.
     */
    private int circleRadius = 28;
    private boolean isSpinning;
    private long lastTimeAnimated;
    private float mProgress;
    private float mTargetProgress;

    private double timeStartGrowing = 0;
    /**
     * Milliseconds that one grow or one shrink phase lasts.
     */
    private double barSpinCycleTime = 460;
    private float barExtraLength = 0;
    private boolean barGrowingFromFront = true;
    private long pausedTimeWithoutGrowing = 0;
    /**
     * Degrees per second; 230 means a 16 ms frame advances 3.68°.
     */
    private float spinSpeed = 230.0f;

    public BTCircleProgress(Context context) {
        super(context);

        mProgress = 0.0f;
        mTargetProgress = 0.0f;
        isSpinning = false;
        lastTimeAnimated = 0;

        barColor = Color.GRAY;
        init();
    }

    public BTCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        mProgress = 0.0f;
        mTargetProgress = 0.0f;
        isSpinning = false;
        lastTimeAnimated = 0;
        barColor = Color.GRAY;

        initAttributeset(context, attrs, 0);
        init();
    }

    public BTCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mProgress = 0.0f;
        mTargetProgress = 0.0f;
        isSpinning = false;
        lastTimeAnimated = 0;
        barColor = Color.GRAY;

        initAttributeset(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arcPaint = new Paint();
        arcPaint.setColor(barColor);
        arcPaint.setStrokeWidth(barWidth);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);

        arcRectf = new RectF();
    }

    private void initAttributeset(Context context, AttributeSet attrs, int defStyle) {
        final Resources res = context.getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();
        // Converted before the attributes are read, so the default 28 becomes pixels. A positive
        // progressRadius then replaces it, already in pixels.
        circleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circleRadius, dm);

        final TypedArray pba = context
                .obtainStyledAttributes(attrs, R.styleable.BTCircleProgress, defStyle, 0);

        barColor = pba.getColor(R.styleable.BTCircleProgress_arcColor,
                Color.GRAY);

        // Defaults to 6 pixels when the attribute is absent.
        barWidth = pba.getDimensionPixelSize(R.styleable.BTCircleProgress_borderWidth, 6);
        int radius = pba.getDimensionPixelOffset(R.styleable.BTCircleProgress_progressRadius, 0);
        if (radius > 0) {
            circleRadius = radius;
        }

        // Every view created with attributes starts in spinning mode.
        spin();
        pba.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The radius, not the diameter, is the wanted content size. With radius 84 px and no
        // padding, the wanted size is 84 x 84.
        int viewWidth = circleRadius + getPaddingLeft() + getPaddingRight();
        int viewHeight = circleRadius + getPaddingTop() + getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(viewWidth, widthSize);
        } else {
            width = viewWidth;
        }

        // When the width is EXACTLY, the height takes heightSize whatever its own mode. For
        // example, an UNSPECIFIED height of size 0 gives a height of 0.
        if (heightMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(viewHeight, heightSize);
        } else {
            height = viewHeight;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        boolean mustInvalidate = false;

        if (isSpinning) {
            long deltaTime = (SystemClock.uptimeMillis() - lastTimeAnimated);
            float deltaNormalized = deltaTime * spinSpeed / 1000.0f;

            // Runs before mProgress advances, because in a shrink phase it also moves mProgress
            // forward.
            updateBarLength(deltaTime);

            mProgress += deltaNormalized;
            // Wraps only once per frame.
            if (mProgress > 360) {
                mProgress -= 360f;
            }
            lastTimeAnimated = SystemClock.uptimeMillis();

            // Subtracting 90 makes angle 0 start at the top, since drawArc measures from the 3
            // o'clock position.
            float from = mProgress - 90;
            float length = barLength + barExtraLength;

            // The layout preview draws a fixed 135° arc from 0.
            if (isInEditMode()) {
                from = 0;
                length = 135;
            }

            canvas.drawArc(arcRectf, from, length, false, arcPaint);
            mustInvalidate = true;
        } else {
            // Moves mProgress toward the target at spinSpeed, capped at the target by Math.min.
            // With progress 0 and target 180, a 100 ms frame reaches 23°. A target below mProgress
            // is jumped to at once.
            if (mProgress != mTargetProgress) {
                float deltaTime = (float) (SystemClock.uptimeMillis() - lastTimeAnimated) / 1000;
                float deltaNormalized = deltaTime * spinSpeed;

                mProgress = Math.min(mProgress + deltaNormalized, mTargetProgress);
                lastTimeAnimated = SystemClock.uptimeMillis();
                mustInvalidate = true;
            }

            // With p = mProgress/360, the end is (1-(1-p)^2)*360 and the start is (1-(1-p)^4)*360.
            // For mProgress 180 this gives end 270 and start 337.5. The sweep is the end value,
            // not end minus start.
            float endAngle = (float) (1 - Math.pow(1 - (mProgress / 360.0f), 2)) * 360.0f;
            float startAngle = (float) (1 - Math.pow(1 - (mProgress / 360.0f), 4)) * 360.0f;
            float sweepAngle = (endAngle);
            if (isInEditMode()) {
                sweepAngle = 360;
            }

            canvas.drawArc(arcRectf, startAngle - 90, sweepAngle, false, arcPaint);
        }

        // Asks for another frame only while animating, so redraws stop once the progress reaches
        // its target in non-spinning mode.
        if (mustInvalidate) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupBounds(w, h);
        invalidate();
    }

    /**
     * The diameter is the smaller of the padded width and height and 2*radius - 2*barWidth,
     * centered in the padded area, then inset by barWidth on each side. For a 100 x 100 view with
     * no padding, radius 84 and barWidth 6: the diameter is min(100, 156) = 100, giving the rect
     * (6, 6, 94, 94).
     */
    private void setupBounds(int layoutWidth, int layoutHeight) {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        int width = layoutWidth - paddingLeft - paddingRight;
        int height = layoutHeight - paddingTop - paddingBottom;

        int circleDiameter = Math.min(width, height);
        circleDiameter = Math.min(circleDiameter, circleRadius * 2 - barWidth * 2);

        int xScaledHalfScaled = (width - circleDiameter) / 2 + paddingLeft;
        int yScaledHalfScaled = (height - circleDiameter) / 2 + paddingTop;

        arcRectf.set(xScaledHalfScaled + barWidth, yScaledHalfScaled + barWidth, circleDiameter  + xScaledHalfScaled - barWidth,
                circleDiameter + yScaledHalfScaled - barWidth);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Resets the clock when the view becomes visible, so the first frame does not jump by the
        // time it spent hidden.
        if (visibility == VISIBLE) {
            lastTimeAnimated = SystemClock.uptimeMillis();
        }
    }

    /**
     * Restarts the frame clock so the first spinning frame has a small delta.
     */
    public void spin() {
        lastTimeAnimated = SystemClock.uptimeMillis();
        isSpinning = true;
        invalidate();
    }

    /**
     * Accumulates time until pauseGrowingTime (200 ms) has passed. Over the next 460 ms, distance
     * = cos((t/460+1)π)/2 + 0.5 rises from 0 at t=0 to 0.5 at t=230 to 1 at t=460. When shrinking,
     * mProgress moves forward by the amount the bar loses, so the arc's leading end stays put
     * while its tail catches up.
     */
    private void updateBarLength(long deltaTimeInMilliSeconds) {
        if (pausedTimeWithoutGrowing >= pauseGrowingTime) {
            timeStartGrowing += deltaTimeInMilliSeconds;

            // At the end of a phase the surplus time carries over, the pause restarts from 0 and
            // the direction flips.
            if (timeStartGrowing > barSpinCycleTime) {
                timeStartGrowing -= barSpinCycleTime;
                pausedTimeWithoutGrowing = 0;
                barGrowingFromFront = !barGrowingFromFront;
            }

            float distance = (float) Math
                    .cos((timeStartGrowing / barSpinCycleTime + 1) * Math.PI) / 2 + 0.5f;
            float destLength = (barMaxLength - barLength);

            if (barGrowingFromFront) {
                barExtraLength = distance * destLength;
            } else {
                float newLength = destLength * (1 - distance);
                mProgress += (barExtraLength - newLength);
                barExtraLength = newLength;
            }
        } else {
            pausedTimeWithoutGrowing += deltaTimeInMilliSeconds;
        }
    }
}
