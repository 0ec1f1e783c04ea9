/*
 * An ImageSpan that centres a drawable shorter than the line on the text's vertical middle; taller
 * drawables use ImageSpan's own drawing.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 * 图片高度小于行高时，将图片相对文字垂直居中绘制的 ImageSpan
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    public VerticalImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }


    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {

        Drawable drawable = getDrawable();
        int height = bottom - top;
        int drawableHeight = drawable.getBounds().height();
        if (drawableHeight < height) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Text middle is the baseline plus the average of ascent (negative) and descent, less
            // half the bounds' bottom; e.g. y 40, ascent -30, descent 8 gives 29, so a 20-pixel
            // drawable starts at 19.
            int distance = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;//计算y方向的位移
            canvas.save();
            canvas.translate(x, distance);//绘制图片位移一段距离
            drawable.draw(canvas);//绘制上下居中的图片
            canvas.restore();
        } else {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }
}
