/*
 * Draws a horizontal time track for a timed challenge: a faint full-width line, a
 * progress-coloured part up to the current value, a dot with a caption beneath it for each time
 * point, and a bubble title above one reward dot. Callers pass data through setProgress, setMax,
 * setTimes, setTitles and setTimesDes; setTimes derives the reward index from the progress already
 * set, so setProgress must come first. None of the setters redraws, so the caller has to
 * invalidate the view afterwards. Height comes from the text sizes and fixed gaps in onMeasure,
 * with a 110dp floor, and width comes from the parent.
 */
package com.dw.edu.maths.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.R;

/**
 * 限时挑战中的宝箱和进度条的view
 */

public class ClockAwardsView extends View {
    /**
     * Horizontal gap between neighbouring dots, recomputed in every onDraw.
     */
    public int middleLineWidth;
    /**
     * Length of the lead segment before the first dot and after the last dot.
     */
    public int setLineWidth = ScreenUtils.dp2px(getContext(), 30);

    public Paint mPaint;
    public int mFirstColor;// 底层颜色
    public int mProgressColor; // 进度条的颜色
    public int mDotColor; // 珠子颜色

    public int mLineHeight; // 线条粗度
    public String[] mTitles;
    public String[] mTimesDes;
    public int mTitleTextSize; // title 的字体大小
    public int mTitleColor; // title 的字体颜色
    public int mDesTextSize; // timeDes 的字体大小
    public int mDesColor; // timeDes 的字体颜色
    public int mFrameBackground; // title 框框的颜色

    /**
     * Replaced by the last time point in onDraw whenever there are at least two points.
     */
    public int mMax;// 限时时长进度最大值
    public int mProgress; // 限时时长当前长度
    /**
     * Index of the time point that gets the title bubble; set by setTimes.
     */
    public int mAwardIndex = 0;// 宝箱index

    public int[] mTimes; // 限时关卡中各个时间点
    public int mFontSpacing;// 进度条两端的水平边距
    public int mBottomPadding;// 文字下面的padding


    public ClockAwardsView(Context context) {
        this(context, null);
    }

    public ClockAwardsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockAwardsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ClockAwardsView);
        mFirstColor = array.getColor(R.styleable.ClockAwardsView_cawFirstColor, Color.parseColor("#4c536DFE"));
        mProgressColor = array.getColor(R.styleable.ClockAwardsView_cawProgressColor, Color.parseColor("#536DFE"));
        mDotColor = array.getColor(R.styleable.ClockAwardsView_cawDotColor, Color.parseColor("#536DFE"));
        mLineHeight = array.getDimensionPixelOffset(R.styleable.ClockAwardsView_cawLineHeight, ScreenUtils.dp2px(context, 4));
        mTitleTextSize = array.getDimensionPixelOffset(R.styleable.ClockAwardsView_cawTitleTextSize, ScreenUtils.sp2px(context, 11));
        mTitleColor = array.getColor(R.styleable.ClockAwardsView_cawTitleColor, Color.parseColor("#ffffff"));
        mDesTextSize = array.getDimensionPixelOffset(R.styleable.ClockAwardsView_cawDesTextSize, ScreenUtils.sp2px(context, 15));
        mDesColor = array.getColor(R.styleable.ClockAwardsView_cawDesColor, Color.parseColor("#666666"));
        mFrameBackground = array.getColor(R.styleable.ClockAwardsView_cawFrameBackground, Color.parseColor("#5572FA"));
        array.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // Twice the larger of the two text sizes; for example, 33px and 45px give 90px. The same
        // inset is applied at both ends of the track.
        mFontSpacing = Math.max(mTitleTextSize, mDesTextSize) * 2;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeightBySize = 0;

        int spaceBottomAndTit = ScreenUtils.dp2px(getContext(), 48);
        measuredHeightBySize += spaceBottomAndTit;// 底部跟文字到进度条的高度
        measuredHeightBySize += mTitleTextSize;// 文字的高度
        measuredHeightBySize += ScreenUtils.dp2px(getContext(), 11);// 珠子到文字的距离
        measuredHeightBySize += ScreenUtils.dp2px(getContext(), 5);// 圆心到框框的距离
        measuredHeightBySize += ScreenUtils.dp2px(getContext(), 10);// 框框的高度
        measuredHeightBySize += mLineHeight; // 线的高度
        measuredHeightBySize += ScreenUtils.dp2px(getContext(), 10);// 线到字的距离
        measuredHeightBySize += mDesTextSize; // 底部文字的高度

        // Set here and read by onDraw, so drawing depends on a measure pass having run first.
        mBottomPadding = ScreenUtils.dp2px(getContext(), 24); // 文字下面的padding

        // At density 1, with sp equal to dp, the defaults sum to 48+11+11+5+10+4+10+15 = 114,
        // which is above the floor.
        if (measuredHeightBySize < ScreenUtils.dp2px(getContext(), 110)) {
            measuredHeightBySize = ScreenUtils.dp2px(getContext(), 110);
        }
        setMeasuredDimension(getMeasuredWidth(), measuredHeightBySize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int startX = mFontSpacing; // 起始坐标值
        int endX = measuredWidth - startX; // 结束坐标值
        // The track's centre line is found by moving up from the bottom by the padding, the
        // caption size, a 10dp gap and one line thickness.
        int startY = measuredHeight - mBottomPadding - mDesTextSize - ScreenUtils.dp2px(getContext(), 10) - mLineHeight;

        // 级别进度条灰底的部分
        mPaint.setColor(mFirstColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mLineHeight);
        // Round caps extend each end by half the line height. The CENTER alignment set next stays
        // in effect for every caption drawn later.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawLine(startX, startY, endX, startY, mPaint);


        // 进度条蓝色的部分
        if (mTimes != null && mTimes.length > 1) {
            mMax = mTimes[mTimes.length - 1];
        }
        // Progress is clamped, so values past the last time point draw as a full bar.
        int proGres = mProgress < mMax ? mProgress : mMax;
        // 全部用时的宽度
        mPaint.setColor(mProgressColor);
        // From here on, measuredWidth is the inner track width between the two insets.
        measuredWidth = measuredWidth - mFontSpacing * 2;

        if (mTimes != null && mTimes.length > 0) {
            middleLineWidth = measuredWidth - setLineWidth * 2;
            if (mTimes.length > 1) {
                // Uses integer division; an inner width of 300px, a lead of 30px and 4 points give
                // (300-60)/3 = 80px per gap.
                middleLineWidth = middleLineWidth / (mTimes.length - 1);// 平均每一段的宽度
            }
            if (mTimes.length == 1) {
                // With a single time point only a centre dot is drawn: no progress, captions or
                // title.
                canvas.drawCircle(startX + measuredWidth / 2.0f, startY, mLineHeight / 2.0f, mPaint);
            } else {

                if (mProgress > 0) {
                    mPaint.setColor(mProgressColor);
                    if (proGres <= mTimes[0]) {
                        // Before the first point, progress fills the lead segment linearly; with
                        // times {10,20,30}, a 30px lead and progress 5, the bar ends 15px past
                        // startX.
                        canvas.drawLine(startX, startY, startX + (float) setLineWidth / mTimes[0] * proGres, startY, mPaint);
                    } else if (proGres < mTimes[mTimes.length - 1]) {
                        // 找到当前进度所在的时间段
                        int state_index = 1;
                        // Stops at the first point above the progress, but never goes past the
                        // last-but-one index.
                        while (state_index < mTimes.length - 1 && proGres >= mTimes[state_index]) {
                            state_index++;
                        }
                        int l = (mTimes[state_index] - mTimes[state_index - 1]);
                        // Adds the full gaps up to state_index-1 plus a share of the current gap,
                        // in integer math; times {10,20,30}, a 100px gap and progress 25 give
                        // state_index 2, l 10 and an end at mFontSpacing+30+100+50.
                        canvas.drawLine(startX, startY, mFontSpacing + setLineWidth + middleLineWidth * (state_index - 1) + middleLineWidth * (proGres - mTimes[state_index - 1]) / l, startY, mPaint);
                    } else if (proGres == mMax) {
                        // At the maximum the bar ends exactly on the last dot, not at the end of
                        // the track.
                        canvas.drawLine(startX, startY, measuredWidth + mFontSpacing - setLineWidth, startY, mPaint);
                    } else {
                        canvas.drawLine(startX, startY, measuredWidth + mFontSpacing, startY, mPaint);
                    }
                }

                for (int i = 0; i < mTimes.length; i++) {
                    mPaint.setColor(mDotColor);
                    // Negative time points get no dot, caption or title, but they still take their
                    // slot in the spacing.
                    if (mTimes[i] >= 0) {
                        canvas.drawCircle(mFontSpacing + setLineWidth + middleLineWidth * i, startY, mLineHeight / 2.0f, mPaint);

                        if (mTimesDes != null && i < mTimesDes.length) {
                            mPaint.setColor(mDesColor);
                            mPaint.setTextSize(mDesTextSize);
                            String des = mTimesDes[i];
                            if (!TextUtils.isEmpty(des)) {
                                // The caption baseline sits below the line by half the text size
                                // plus a 10dp gap.
                                int y = startY + mLineHeight + mDesTextSize / 2;
                                y = y + ScreenUtils.dp2px(getContext(), 10);
                                canvas.drawText(des, mFontSpacing + setLineWidth + middleLineWidth * i, y, mPaint);
                            }
                        }

                        // Only the time point at mAwardIndex gets a title.
                        if (mTitles != null && i < mTitles.length && i == mAwardIndex) {
                            String tit = mTitles[i];
                            float x = mFontSpacing + setLineWidth + middleLineWidth * i;
                            float y = startY;
                            y = y - ScreenUtils.dp2px(getContext(), 10) - mDesTextSize / 2;
                            if (!TextUtils.isEmpty(tit)) {
                                {
                                    mPaint.setColor(mFrameBackground);
                                    Path path1 = new Path();
                                    float pad = ScreenUtils.dp2px(getContext(), 5);
                                    float jiaoH = ScreenUtils.dp2px(getContext(), 2.5f);
                                    // This is the tip of the pointer under the bubble. The box's
                                    // bottom edge sits pad+jiaoH above it, and the box is
                                    // mTitleTextSize+jiaoH tall.
                                    float bottomY = mTitleTextSize / 2.0f + y + pad;// 三角型底部的 y
                                    path1.moveTo(x, bottomY);
                                    path1.lineTo(x - pad, bottomY - pad - jiaoH);
                                    // The box's half-width treats each character as about
                                    // mTitleTextSize wide, plus pad on each side.
                                    path1.lineTo(x - mTitleTextSize * tit.length() / 2.0f - pad, bottomY - pad - jiaoH);
                                    path1.lineTo(x - mTitleTextSize * tit.length() / 2.0f - pad, bottomY - pad - mTitleTextSize - jiaoH * 2);
                                    path1.lineTo(x + mTitleTextSize * tit.length() / 2.0f + pad, bottomY - pad - mTitleTextSize - jiaoH * 2);
                                    path1.lineTo(x + mTitleTextSize * tit.length() / 2.0f + pad, bottomY - pad - jiaoH);
                                    path1.lineTo(x + pad, bottomY - pad - jiaoH);

                                    path1.close();
                                    mPaint.setStrokeJoin(Paint.Join.ROUND);
                                    mPaint.setStrokeCap(Paint.Cap.ROUND);
                                    // Rounds the path's corners by 2dp; the paint is still in FILL
                                    // style from the track setup, so the bubble is drawn filled.
                                    mPaint.setPathEffect(new CornerPathEffect(ScreenUtils.dp2px(getContext(), 2)));
                                    mPaint.setAntiAlias(true);
                                    mPaint.setDither(true);
                                    canvas.drawPath(path1, mPaint);
                                    // Resets cap, join and path effect on the shared paint before
                                    // the later draws.
                                    mPaint.setStrokeCap(Paint.Cap.SQUARE);
                                    mPaint.setStrokeJoin(Paint.Join.MITER);
                                    mPaint.setPathEffect(null);
                                }

                                mPaint.setColor(mTitleColor);
                                mPaint.setTextAlign(Paint.Align.CENTER);
                                mPaint.setTextSize(mTitleTextSize);
                                canvas.drawText(tit, x, y, mPaint);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setTimesDes(String... timesDes) {
        mTimesDes = timesDes;
    }

    public void setTitles(String... titles) {
        mTitles = titles;
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public void setTimes(int[] times) {
        this.mTimes = times;
        if (mTimes != null) {
            // An empty array never enters the loop, and a null array skips it; in both cases
            // mAwardIndex keeps its previous value.
            int last = times.length - 1;
            for (int i = last; i >= 0; i--) {
                // Walks from the last point down. Progress at or past the last point picks the
                // last index. A middle point strictly below the progress picks the next index. At
                // index 0 the result is 0 when progress is at most times[0], and 1 otherwise.
                // Example with {10,20,30}: progress 25 gives 2, 20 gives 1, 10 gives 0.
                if (i == last) {
                    if (mProgress >= mTimes[i]) {
                        mAwardIndex = i;
                        break;
                    }
                } else if (i == 0) {
                    if (mProgress <= mTimes[i]) {
                        mAwardIndex = i;
                        break;
                    } else {
                        mAwardIndex = i + 1;
                    }
                } else if (mProgress > mTimes[i]) {
                    mAwardIndex = i + 1;
                    break;
                }
            }
        }
    }
}
