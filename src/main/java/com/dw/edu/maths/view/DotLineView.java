/*
 * Draws a horizontal row of evenly spaced filled dots, centered vertically in the view. Color,
 * radius and gap are read once from XML attributes into one Paint. onMeasure fixes the height to
 * one dot diameter unless the parent gives an exact height, and onDraw repeats dots across the
 * measured width.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dw.edu.maths.R;

public class DotLineView extends View {

    public int dotColor;
    public int dotRadius;  //实点半径
    public int dotSpace; //实点之间虚点宽度
    public final Paint mPaint;

    public DotLineView(Context context) {
        this(context, null);
    }

    public DotLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 12 and 36 defaults are pixels, not dp.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.DotLineView);
        dotColor = mTypedArray.getColor(R.styleable.DotLineView_dlvDotColor, 0xff999999);
        dotRadius = mTypedArray.getDimensionPixelOffset(R.styleable.DotLineView_dlvDotRadius, 12);
        dotSpace = mTypedArray.getDimensionPixelOffset(R.styleable.DotLineView_dlvDotSpace, 36);
        mTypedArray.recycle();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(dotColor);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // For UNSPECIFIED and for wrap_content, the height is fixed to one dot diameter.
        if(heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {
            height = MeasureSpec.makeMeasureSpec(dotRadius * 2, MeasureSpec.EXACTLY);
        }else {
            height = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The first center sits one radius in, so the first dot touches the left edge; each next
        // center is one diameter plus dotSpace further. With the defaults the pitch is 60 px, so a
        // 100 px wide view gets centers at 12 and 72, and a dot whose center is inside the width
        // is drawn even if its right part is clipped.
        int preX = dotRadius;
        // The step must be positive, so dotRadius and dotSpace cannot both be zero, or the loop
        // never advances.
        while (preX < width) {
            canvas.drawCircle(preX, height / 2f, dotRadius, mPaint);
            preX += dotRadius * 2 + dotSpace;
        }
    }
}
