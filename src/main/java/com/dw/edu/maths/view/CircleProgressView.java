/*
 * Paints a background rectangle filling the view, a full ring in mFirstColor, a progress arc in
 * mSecondColor and optional centred text. Values come from attributes in the constructor.
 * setProgress clamps to 0..100 and setCenterText stores the text; both redraw with invalidate on
 * the main thread, or postInvalidate from any other thread. onDraw reuses one Paint, reset for
 * each layer, and one Rect for both the background and the text bounds.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dw.edu.maths.R;

/**
 * 进度控制view
 */
public class CircleProgressView extends View {
    public int mFirstColor;// 第一圈的颜色
    public int mSecondColor;// 第二圈的颜色
    public int borderWidth;
    public int centerTextColor;
    public float centerTextSize;
    public String centerText;
    public int bgColor;
    public int radius;


    public Paint mPaint;
    public Rect bound;
    public int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reading through the theme with defStyleAttr lets a theme style supply values the layout
        // leaves out.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressView, defStyleAttr, 0);
        // Defaults are a 3dp border, 12sp text and a 27dp radius.
        mFirstColor = typedArray.getColor(R.styleable.CircleProgressView_cpvFirstColor, Color.parseColor("#ffffff"));
        mSecondColor = typedArray.getColor(R.styleable.CircleProgressView_cpvSecondColor, Color.parseColor("#3dcfee"));
        borderWidth = typedArray.getDimensionPixelOffset(R.styleable.CircleProgressView_cpvBorderWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        centerTextColor = typedArray.getColor(R.styleable.CircleProgressView_cpvCenterTextColor, Color.parseColor("#333333"));
        // The size is read as whole pixels and then held as a float.
        centerTextSize = typedArray.getDimensionPixelOffset(R.styleable.CircleProgressView_cpvCenterTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        centerText = typedArray.getString(R.styleable.CircleProgressView_cpvCenterText);
        bgColor = typedArray.getColor(R.styleable.CircleProgressView_cpvBgColor, Color.parseColor("#F7F7F7"));
        radius = typedArray.getDimensionPixelOffset(R.styleable.CircleProgressView_cpvRadius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics()));
        typedArray.recycle();

        mPaint = new Paint();
        bound = new Rect();

        // Reused by every onDraw for both arcs.
        arcBound = new RectF();
    }

    public RectF arcBound;

    /**
     * The size comes from the layout params alone; radius and border never enlarge the view.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //控件的默认值满足本身的需求
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void onDraw(Canvas canvas) {
        final int centerX = getMeasuredWidth() / 2;
        final int centerY = getMeasuredHeight() / 2;
        //绘制背景
        mPaint.reset();
        mPaint.setColor(bgColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        bound.setEmpty();
        bound.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRect(bound, mPaint);

        //绘制圆圈
        mPaint.reset();
        mPaint.setColor(mFirstColor);
        mPaint.setStrokeWidth(borderWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on the path, so the ring reaches borderWidth / 2 beyond radius on
        // each side.
        arcBound.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // -90 degrees starts at the top, and a 360 sweep draws the whole ring.
        canvas.drawArc(arcBound, -90, 360, false, mPaint);


        //计算进度
        mPaint.reset();
        mPaint.setColor(mSecondColor);
        mPaint.setStrokeWidth(borderWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        arcBound.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Example: progress 25 gives 90 degrees, a clockwise arc from the top to the right-hand
        // side.
        float endAngle = (progress / 100f) * 360;
        canvas.drawArc(arcBound, -90, endAngle,false, mPaint);


        //绘制中间的文字
        if (!TextUtils.isEmpty(centerText)) {
            mPaint.reset();
            mPaint.setColor(centerTextColor);
            mPaint.setTextSize(centerTextSize);
            mPaint.setAntiAlias(true);

            mPaint.getTextBounds(centerText, 0, centerText.length(), bound);
            // The text's bounds are centred: in a 100-high view, text 20 high gets its baseline at
            // (100+20)/2 = 60.
            canvas.drawText(centerText, (getMeasuredWidth() - bound.width()) / 2f, (getMeasuredHeight() + bound.height()) / 2f, mPaint);
        }

    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
        // Only the main looper may call invalidate directly; other threads post it instead.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Out-of-range values are clamped, so 130 becomes 100 and -5 becomes 0.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (this.progress > 100) {
            this.progress = 100;
        } else if (this.progress < 0) {
            this.progress = 0;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }
}
