/*
 * Draws one horizontal line under the text, across the full measured width. Its thickness, color
 * and gap come from XML attributes, which init reads for every constructor. The line is drawn
 * before the text is painted.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dw.edu.maths.R;

/**
 * 在下方带有下划线的文字控件
 */
public class BTBottomLineTextView extends AppCompatTextView {

    /**
     * 下划线宽度
     */
    public float mBottomLineWidth;
    /**
     * 下划线距离文字的间距
     */
    public float mBottomLineSpace;
    /**
     * 下划线画笔
     */
    public Paint mBottomLinePaint;

    public BTBottomLineTextView(Context context) {
        super(context);

        init(context, null);
    }

    public BTBottomLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public BTBottomLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // y is mBottomLineSpace below the text, kept so that the whole stroke stays inside the
        // measured bounds.
        float y = Math.min(getBaseline() + getPaint().descent() + mBottomLineSpace + mBottomLineWidth / 2,
                height - mBottomLineWidth / 2);
        // Example: baseline 40, descent 10, space 4 and width 10 give 40+10+4+5=59; with a height
        // of 60 the limit is 55, so y is 55.
        canvas.drawLine(0, y, width, y, mBottomLinePaint);

        // Called after drawLine so the text is painted over the line wherever they overlap.
        super.onDraw(canvas);
    }

    /**
     * With the one-argument constructor attrs is null, so all three values fall back to their
     * defaults. The TypedArray is recycled once read, and the stroke width set on the paint is the
     * line thickness drawLine uses.
     */
    public final void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BTBottomLineTextView);
        // Defaults: width 10 px, color white, space 0.
        mBottomLineWidth = typedArray.getDimension(R.styleable.BTBottomLineTextView_bblLineWidth, 10);
        int lineColor = typedArray.getColor(R.styleable.BTBottomLineTextView_bblLineColor, Color.WHITE);
        mBottomLineSpace = typedArray.getDimension(R.styleable.BTBottomLineTextView_bblLineSpace, 0);
        typedArray.recycle();

        mBottomLinePaint = new Paint();
        mBottomLinePaint.setAntiAlias(true);
        mBottomLinePaint.setColor(lineColor);
        mBottomLinePaint.setStrokeWidth(mBottomLineWidth);
    }

}
