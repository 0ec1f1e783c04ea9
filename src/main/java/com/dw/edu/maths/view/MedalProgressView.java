/*
 * Draws a row of medal icons joined by line segments, with an optional label under each, to show
 * which goals are done. Callers set the count, a per-medal state array and the labels. Each setter
 * requests layout so onMeasure recomputes the segment length lineWidth and the first center
 * startX. onDraw then walks the row from startX, drawing a segment, the done or undone drawable
 * and the label at each step. Drawing needs both drawables from XML and, for a positive count, a
 * state array from setOrder.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.R;

import java.util.List;

public class MedalProgressView extends View {

    // 勋章完成
    public Drawable doneDrawable;
    // 勋章未完成
    public Drawable unDoneDrawable;
    // 圆心坐标
    public float startY;
    public float startX;
    // 已完成勋章条颜色
    public int doneLineColor;
    // 未完成勋章条颜色
    public int undoneLineColor;
    // 顺序排列，传入0是完成，1是未完成
    public int[] orderList;
    // 字体(大小，颜色)
    public int textColor;
    public int textSize;
    // 左右两侧留白距离
    public int mTextSpacing;
    // 目标总个数，默认0
    public int allCount;
    // 每个目标名称(顺序)
    public List<String> textList;
    /* ***************画笔************** */
    public Paint mPaintDoneLine;
    public Paint mPaintText;
    public Paint mPaintUndoneLine;
    public float lineWidth;    //两个勋章之间的距离
    /**
     * Field initializers run after the View superclass constructor, so getContext() is already set
     * here and for dp3.
     */
    public int sp12 = ScreenUtils.sp2px(getContext(), 12f);
    public int textMarginTop;
    public int dp3 = ScreenUtils.dp2px(getContext(), 3f);

    public MedalProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedalProgressView(Context context) {
        this(context, null);
    }

    public MedalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Attribute defaults: main_color for done segments, light grey for undone ones, G4 for text
     * and 12sp for text size; both segment paints use a 3dp stroke.
     */
    public final void init(Context context, AttributeSet attrs) {
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MedalProgressView);
        doneDrawable =  mTypedArray.getDrawable(R.styleable.MedalProgressView_mpvDoneDrawable);
        unDoneDrawable = mTypedArray.getDrawable(R.styleable.MedalProgressView_mpvUndoneDrawable);
        doneLineColor = mTypedArray.getColor(R.styleable.MedalProgressView_mpvDoneLineColor, getResources().getColor(R.color.main_color));
        undoneLineColor = mTypedArray.getColor(R.styleable.MedalProgressView_mpvUndoneLineColor, 0xffdedede);
        textColor = mTypedArray.getColor(R.styleable.MedalProgressView_mpvTextColor, getResources().getColor(R.color.G4));
        textSize = mTypedArray.getDimensionPixelOffset(R.styleable.MedalProgressView_mpvTextSize, sp12);
        mTypedArray.recycle();

        mPaintDoneLine = new Paint();
        mPaintDoneLine.setColor(doneLineColor);
        //设置线宽
        mPaintDoneLine.setStrokeWidth(dp3);

        mPaintText = new Paint();
        mPaintText.setTextSize(textSize);
        mPaintText.setColor(textColor);
        mPaintText.setAntiAlias(true);
        mPaintText.setTextAlign(Paint.Align.CENTER);

        mPaintUndoneLine = new Paint();
        mPaintUndoneLine.setColor(undoneLineColor);
        mPaintUndoneLine.setStrokeWidth(dp3);

        // Side margin at each end, for example 72 px for a 36 px text size.
        mTextSpacing = 2 * textSize;
    }

    //获取测量好的宽，高
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();

        // Only horizontal positions and startY are computed; the height is left to
        // super.onMeasure. Example: width 1080, margin 72, widest drawable 120 and five medals
        // give lineWidth (1080-144-120)/4 = 204 and startX 132, so the last center is at 948 and
        // its right edge at 1008, 72 from the edge.
        if (allCount > 0) {
            float tmpWidth = width - 2 * mTextSpacing;
            int maxDrawableWidth = Math.max(unDoneDrawable == null ? 0 : unDoneDrawable.getIntrinsicWidth(),
                    doneDrawable == null ? 0 : doneDrawable.getIntrinsicWidth());
            tmpWidth -= maxDrawableWidth;
            // This is float division, so a single medal yields a non-finite value instead of
            // throwing; the single-medal drawing path centers itself and does not use lineWidth.
            lineWidth = tmpWidth / (1f * (allCount - 1));

            //如果lineWidth大于屏幕宽度的1/4，则取1/4屏幕宽度，startX从中间开始画
            if (lineWidth > (ScreenUtils.getScreenWidth(getContext()) / 4f)) {
                lineWidth = (ScreenUtils.getScreenWidth(getContext()) / 4f);
                // 如果为偶数个的情况,取两侧;如果是奇数个，取中间点然后两边分
                if (allCount % 2 == 0) {
                    startX = (getMeasuredWidth() / 2f) - (lineWidth * (allCount - 1) / 2f);
                } else {
                    startX = (getMeasuredWidth() / 2f) - (lineWidth * (allCount - 1) / 2f);
                }
            } else {
                // Otherwise the row fills the width, with the first center half the widest
                // drawable inside the side margin.
                startX = mTextSpacing + maxDrawableWidth / 2f;
            }

            // Centers sit at half the taller drawable's height, so the taller medal touches the
            // top edge; the value is 0 if neither drawable is set.
            startY = (unDoneDrawable == null ? 0 : unDoneDrawable.getIntrinsicHeight()) >= (doneDrawable == null ? 0 : doneDrawable.getIntrinsicHeight()) ?
                    unDoneDrawable == null ? 0 : unDoneDrawable.getIntrinsicHeight() / 2f : doneDrawable == null ? 0 : doneDrawable.getIntrinsicHeight() / 2f;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Label gap below the medals, recomputed in pixels on every draw.
        textMarginTop = ScreenUtils.dp2px(getContext(), 6f);
        drawImg(canvas);
    }

    public void drawImg(Canvas canvas) {
        // Nothing is drawn unless both drawables exist; orderList is dereferenced in both
        // branches, so setOrder must have supplied an array before a draw with a positive count.
        if (doneDrawable != null && unDoneDrawable != null) {
            int doneDrawableWidth = doneDrawable.getIntrinsicWidth();
            int doneDrawableHeight = doneDrawable.getIntrinsicHeight();
            int unDoneDrawableWidth = unDoneDrawable.getIntrinsicWidth();
            int unDoneDrawableHeight = unDoneDrawable.getIntrinsicHeight();
            int drawableHeight = Math.max(doneDrawableHeight, unDoneDrawableHeight);
            String text = null;
            //画第一个,目前先考虑只有一个的时候
            if (allCount == 1) {
                if (orderList.length > 0) {
                    if (textList != null && textList.size() > 0) {
                        text = textList.get(0);
                    }
                    if (orderList[0] == 0) {
                        int startX = getMeasuredWidth()/2 - doneDrawableWidth/2;
                        int startY = (int) (this.startY - doneDrawableHeight / 2);
                        doneDrawable.setBounds(startX, startY, startX + doneDrawableWidth, startY + doneDrawableHeight);
                        doneDrawable.draw(canvas);
                    } else {
                        int startX = getMeasuredWidth()/2 - unDoneDrawableWidth/2;
                        int startY = (int) (this.startY - unDoneDrawableHeight / 2);
                        unDoneDrawable.setBounds(startX, startY, startX + unDoneDrawableWidth, startY + unDoneDrawableHeight);
                        unDoneDrawable.draw(canvas);
                    }
                    if (!TextUtils.isEmpty(text)) {
                        // Here startY is the field again, since the int locals were scoped to the
                        // branches above; the baseline lies one full drawable height plus the
                        // margin below the medal center.
                        canvas.drawText(text, getMeasuredWidth()/2f, startY + drawableHeight + textMarginTop, mPaintText);
                    }
                }
            }else {
                // 绘制过程中会移动startX，绘制结束后还原
                float originStartX = startX;
                // Positions past the end of orderList get no medal or segment but still get a
                // label and advance startX; an empty orderList draws nothing at all.
                for (int i = 0; i < allCount; i++) {
                    if (textList != null && i < textList.size()) {
                        text = textList.get(i);
                    } else {
                        text = null;
                    }
                    if (orderList.length > 0) {
                        if (i <= orderList.length - 1) {
                            // State 1 means undone and anything else done. Each segment runs from
                            // this center to the next and is drawn before the drawable, so the
                            // medal covers its start.
                            if (orderList[i] == 1) {
                                if (i < allCount - 1) {
                                    //画线
                                    canvas.drawLine(startX, startY, startX + lineWidth, startY, mPaintUndoneLine);
                                }
                                int drawableStartX = (int) (startX - unDoneDrawableWidth / 2);
                                int drawableStartY = (int) (startY - unDoneDrawableHeight / 2);
                                unDoneDrawable.setBounds(drawableStartX, drawableStartY, drawableStartX + unDoneDrawableWidth, drawableStartY + unDoneDrawableHeight);
                                unDoneDrawable.draw(canvas);
                            } else {
                                if (i < allCount - 1) {
                                    // After a done medal, the segment takes the done color only
                                    // when the next entry exists and is 1; otherwise it takes the
                                    // undone color. The last medal gets no segment.
                                    if ((i + 1) <= orderList.length - 1 && orderList[i + 1] == 1) {
                                        canvas.drawLine(startX, startY, startX + lineWidth, startY, mPaintDoneLine);
                                    } else {
                                        canvas.drawLine(startX, startY, startX + lineWidth, startY, mPaintUndoneLine);
                                    }
                                }
                                int doneDrawableStartX = (int) (startX - doneDrawableWidth / 2);
                                int doneDrawableStartY = (int) (startY - doneDrawableHeight / 2);
                                doneDrawable.setBounds(doneDrawableStartX, doneDrawableStartY, doneDrawableStartX + doneDrawableWidth, doneDrawableStartY + doneDrawableHeight);
                                doneDrawable.draw(canvas);
                            }
                        }
                        if (!TextUtils.isEmpty(text)) {
                            canvas.drawText(text, startX, startY + drawableHeight + textMarginTop, mPaintText);
                        }

                        startX += lineWidth;
                    }

                }
                startX = originStartX;
            }

        }
    }

    /**
     * Null or empty lists are ignored and the previous labels kept; layout is requested either
     * way.
     */
    public void setTextList(List<String> dataList) {
        if (dataList != null && dataList.size() > 0) {
            textList = dataList;
        }
        requestLayout();
    }

    /**
     * Negative counts are ignored; requestLayout makes onMeasure recompute lineWidth and startX
     * for the new count.
     */
    public void setAllCount(int count) {
        if (count >= 0) {
            allCount = count;
        }
        requestLayout();
    }

    /**
     * The array reference is stored as given, so later changes made by the caller are read by
     * later draws; null is ignored.
     */
    public void setOrder(int[] orderList) {
        if (orderList != null) {
            this.orderList = orderList;
        }
        requestLayout();
    }
}
