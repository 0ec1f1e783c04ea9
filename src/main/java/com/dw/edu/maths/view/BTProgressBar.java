/*
 * Draws a horizontal progress bar from up to three drawable layers (background, secondary
 * progress, progress) and a thumb placed at the progress point, either above, below or centred on
 * the bar. The constructor reads sizes, thumb gravity, layers and progress values from attributes.
 * onMeasure widens the view by the thumb width so a thumb at 0% or 100% stays inside, and onDraw
 * turns each progress value into a drawable level by its share of mMaxProgress. Animated updates
 * are queued in mRefreshData and drained by a chain of posted RefreshRunnable objects, each
 * animating to one target and posting the next when its animator ends. A direct set, or detaching
 * from the window, clears the queue and cancels the running animator.
 */
package com.dw.edu.maths.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dw.edu.maths.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义ProgressBar，支持控制滑块的位置
 */
public class BTProgressBar extends View {

    /**
     * Gravity values are compared with == and never masked. In onDraw TOP puts the thumb against
     * the top padding and the bar against the bottom padding, and BOTTOM does the reverse; any
     * other value matches no branch, so bar and thumb keep a top and bottom of 0.
     */
    public static final int TOP = 0x01;             //滑块顶部居中
    public static final int CENTER = 0x10;          //滑块中间居中，默认居中
    public static final int BOTTOM = 0x100;         //滑块底部居中

    public Drawable mThumbDrawable;                 //滑块Drawable
    /**
     * Stays null unless bpbProgressDrawable is a LayerDrawable; a slot stays null when its layer
     * id is absent, and onDraw skips null slots.
     */
    public Drawable[] mProgressDrawables;           //背景Drawable[bg,second,progress]
    public int mProgressHeight;                     //进度条的高度
    public int mProgressWidth;                      //进度条的宽度
    public int mSecondProgress;                     //第二进度条进度
    public int mProgress;                           //第一进度条进度
    public int mMaxProgress;                        //最大进度，默认是100

    public int mThumbGravity = CENTER;              //滑块的显示位置
    /**
     * Used only by onMeasure, and only for TOP or BOTTOM gravity, where it adds space between the
     * stacked thumb and bar.
     */
    public int mThumbMargin;

    /**
     * Pending animated targets in FIFO order, appended by setProgress and removed from the front
     * by RefreshRunnable.
     */
    public List<RefreshData> mRefreshData;          //刷新数据队列
    /**
     * True while a RefreshRunnable chain is pending; reset when a runnable finds the queue empty,
     * on a direct set and on detach.
     */
    public boolean mRefreshIsPosted;                //当前是已经将刷新任务添加到队列
    /**
     * RefreshRunnable jumps straight to the target instead of animating while this is false.
     */
    public boolean isAttached;                      //当前view是否已经被添加到windows上

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        // Cancelling runs onAnimationEnd at once, and that posts another RefreshRunnable. The
        // queue is cleared afterwards, so that runnable finds nothing and only resets the flag.
        if (animator != null)
            animator.cancel();

        if (mRefreshData != null) {
            mRefreshData.clear();
        }

        mRefreshIsPosted = false;
    }

    public BTProgressBar(Context context) {
        this(context, null);
    }

    public BTProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BTProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // When the view is built from code, attrs is null and every read below falls back to its
        // default: sizes 0, CENTER, max 100, progress 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BTProgressBar);
        mProgressWidth = typedArray.getDimensionPixelOffset(R.styleable.BTProgressBar_bpbProgressWidth, 0);
        mProgressHeight = typedArray.getDimensionPixelOffset(R.styleable.BTProgressBar_bpbProgressHeight, 0);
        mThumbMargin = typedArray.getDimensionPixelOffset(R.styleable.BTProgressBar_bpbThumbMargin, 0);
        mThumbGravity = typedArray.getInt(R.styleable.BTProgressBar_bpbThumbGravity, CENTER);

        //获取进度条背景Drawable
        Drawable progressDrawable = typedArray.getDrawable(R.styleable.BTProgressBar_bpbProgressDrawable);
        // Any other drawable, or none, leaves mProgressDrawables null, and onDraw then returns
        // before drawing anything, thumb included.
        if (progressDrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
            int count = layerDrawable.getNumberOfLayers();
            mProgressDrawables = new Drawable[3];

            // Layers are matched by id into fixed slots (background 0, secondaryProgress 1,
            // progress 2); other ids are ignored, and a later layer with the same id replaces an
            // earlier one.
            for (int i = 0; i < count; ++i) {
                if (layerDrawable.getId(i) == android.R.id.background) {
                    mProgressDrawables[0] = layerDrawable.getDrawable(i);
                } else if (layerDrawable.getId(i) == android.R.id.secondaryProgress) {
                    mProgressDrawables[1] = layerDrawable.getDrawable(i);
                } else if (layerDrawable.getId(i) == android.R.id.progress) {
                    mProgressDrawables[2] = layerDrawable.getDrawable(i);
                }
            }
        }
        //滑块Drawable
        mThumbDrawable = typedArray.getDrawable(R.styleable.BTProgressBar_bpbThumb);

        //最大进度
        mMaxProgress = typedArray.getInt(R.styleable.BTProgressBar_bpbMax, 100);
        //进度
        mProgress = typedArray.getInt(R.styleable.BTProgressBar_bpbProgress, 0);
        //第二进度
        mSecondProgress = typedArray.getInt(R.styleable.BTProgressBar_bpbSecondProgress, 0);
        typedArray.recycle();

        mRefreshData = new ArrayList<>();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width;
        // With no explicit width, the bar takes the spec size less padding and thumb, and is stored.
        // Every later pass then reuses it.
        if (mProgressWidth == 0) {
            mProgressWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            if (mThumbDrawable != null) mProgressWidth -= mThumbDrawable.getIntrinsicWidth();
            mProgressWidth = Math.max(0, mProgressWidth);
        }
        // Example: spec 400, padding 10 on each side, thumb 20 gives mProgressWidth 400-20-20 =
        // 360, and width 360+20+20 = 400 matches the spec again, leaving half a thumb of room at
        // each end.
        width = mProgressWidth + getPaddingLeft();
        width += getPaddingRight();

        //保证滑块不溢出
        if (mThumbDrawable != null) {
            width += mThumbDrawable.getIntrinsicWidth();
        }

        // The width is forced to the computed value whatever the parent offered.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        // For wrap_content an exact 0 is passed, so the measured height starts at 0 and grows only
        // through the padding, bar and thumb checks below.
        if (heightMode == MeasureSpec.AT_MOST) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        int height = getMeasuredHeight();

        int padding = getPaddingTop() + getPaddingBottom();
        if (height < padding + mProgressHeight) {
            height = padding + mProgressHeight;
        }
        if (mThumbDrawable != null) {
            // CENTER takes the larger of bar and thumb, while TOP and BOTTOM stack the thumb and
            // margin on top of that. Example with no padding, bar 6, thumb 20 and margin 4: CENTER
            // gives 20, TOP gives 6+20+4 = 30.
            if (mThumbGravity == CENTER) {
                if (height < padding + mThumbDrawable.getIntrinsicHeight()) {
                    height = padding + mThumbDrawable.getIntrinsicHeight();
                }
            } else {
                if (mThumbGravity == TOP || mThumbGravity == BOTTOM) {
                    height += mThumbDrawable.getIntrinsicHeight();
                    height += mThumbMargin;
                }
            }
        }

        //保存最终布局
        setMeasuredDimension(width, height);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mProgressDrawables == null) return;


        int progressWidth = this.mProgressWidth;
        // Centres the bar horizontally; with the 400-wide example from onMeasure, left = 200-180 =
        // 20.
        int left = getMeasuredWidth() / 2 - this.mProgressWidth / 2;
        int top = 0;
        int bottom = 0;
        if (mThumbGravity == CENTER) {
            top = (getMeasuredHeight() - mProgressHeight) / 2;
            bottom = top + mProgressHeight;
        } else if (mThumbGravity == TOP) {
            bottom = getMeasuredHeight() - getPaddingBottom();
            top = bottom - mProgressHeight;
        } else if (mThumbGravity == BOTTOM) {
            top = getPaddingTop();
            bottom = top + mProgressHeight;
        }

        Drawable progressBackground = mProgressDrawables[0];
        if (progressBackground != null) {
            progressBackground.setBounds(left, top, left + progressWidth, bottom);
            progressBackground.draw(canvas);
        }

        int secondProgress = mSecondProgress;
        // Drawable levels run from 0 to 10000, so progress 30 of max 100 becomes level 3000, and a
        // level-aware layer such as a ClipDrawable shows 30% of its width.
        float secondProgressPercent = secondProgress / (mMaxProgress * 1.0f);
        Drawable secondDrawable = mProgressDrawables[1];
        if (secondDrawable != null) {
            secondDrawable.setLevel((int) (secondProgressPercent * 10000));
            secondDrawable.setBounds(left, top, left + progressWidth, bottom);
            secondDrawable.draw(canvas);
        }

        int progress = mProgress;
        float progressPercent = progress / (mMaxProgress * 1.0f);
        Drawable progressDrawable = mProgressDrawables[2];
        if (progressDrawable != null) {
            progressDrawable.setLevel((int) (progressPercent * 10000));
            progressDrawable.setBounds(left, top, left + progressWidth, bottom);
            progressDrawable.draw(canvas);
        }

        //绘制滑块
        if (mThumbDrawable != null) {
            // The thumb centre sits at the progress fraction along the bar: 0.3 * 360 + 20 = 128,
            // so a 20-wide thumb gets bounds 118 to 138.
            left = (int) (progressPercent * progressWidth + left);
            int width = mThumbDrawable.getIntrinsicWidth();
            int height = mThumbDrawable.getIntrinsicHeight();

            if (mThumbGravity == CENTER) {
                top = (getMeasuredHeight() - height) / 2;
                bottom = top + height;
            } else if (mThumbGravity == TOP) {
                top = getPaddingTop();
                bottom = top + height;
            } else if (mThumbGravity == BOTTOM) {
                bottom = getMeasuredHeight() - getPaddingBottom();
                top = bottom - height;
            }

            mThumbDrawable.setBounds(left - width / 2, top, left + width / 2, bottom);
            mThumbDrawable.draw(canvas);
        }
    }

    @UiThread
    public void setThumbDrawable(Drawable thumbDrawable) {
        this.mThumbDrawable = thumbDrawable;
        requestLayout();
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * Only stores the value; current progress values are not clamped again, and the new maximum
     * shows at the next redraw.
     */
    public void setMaxProgress(int mMaxProgress) {
        this.mMaxProgress = mMaxProgress;
    }

    @UiThread
    public void setSecondProgress(int secondProgress) {
        if (secondProgress > mMaxProgress) secondProgress = mMaxProgress;
        else if (secondProgress < 0) secondProgress = 0;

        this.mSecondProgress = secondProgress;
        invalidate();
    }

    @UiThread
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Holds the latest animator so a direct set or a detach can cancel it.
     */
    public ValueAnimator animator;

    @UiThread
    public void setProgress(int progress, boolean isAnim) {
        if (progress > mMaxProgress) progress = mMaxProgress;
        else if (progress < 0) progress = 0;

        //已经显示到了该位置
        if (progress == mProgress) {
            return;
        }

        // A target of 0 is never animated; it takes the direct path and throws away any queued
        // targets.
        if (isAnim && progress != 0) {
            //以队列的方式执行动画
            RefreshData refreshData = new RefreshData(progress, true);
            mRefreshData.add(refreshData);

            if (!mRefreshIsPosted) {
                //没有在动画队列中
                postRefreshRunnable();
                mRefreshIsPosted = true;
            }
        } else {
            // Cancelling fires onAnimationCancel and onAnimationEnd, which snap mProgress to the
            // old target and post a runnable. The assignment after the cancel is what makes the
            // new value win, and the runnable finds the cleared queue and only resets the flag.
            synchronized (BTProgressBar.class) {
                mRefreshData.clear();
                mRefreshIsPosted = false;
            }

            if (animator != null && animator.isRunning()) {
                //如果当前正在执行动画，取消动画
                animator.cancel();
            }
            //直接刷新进度
            this.mProgress = progress;
            invalidate();
        }
    }

    public final void postRefreshRunnable() {
        // The runnable runs later on the thread that owns the view's handler, after the current
        // call returns.
        post(new RefreshRunnable());
    }


    /**
     * Each instance handles a single queue entry; data stays null when the queue is empty, which
     * ends the chain.
     */
    private class RefreshRunnable implements Runnable {
        public RefreshData data;

        @Override
        public void run() {
            // Example: mProgress 20 and queue [25, 28, 60] take 25 (5 short of 10), then 28 (8
            // short), then 60 (40 ahead) and stop there. The last entry is always used even if
            // close, and targets below the current value are also skipped while others remain.
            synchronized (BTProgressBar.class) {
                if (mRefreshData != null && !mRefreshData.isEmpty()) {
                    data = mRefreshData.remove(0);
                    //跳过与当前进度相差不足10的数据
                    while (!mRefreshData.isEmpty() && data != null && data.progress - mProgress < 10) {
                        data = mRefreshData.remove(0);
                    }
                }
            }

            if (data != null) {
                // In these cases the target is applied without animation, and the next runnable is
                // posted at once so the rest of the queue still drains.
                if (!isAttached || getVisibility() != VISIBLE || data.progress < mProgress) {
                    //view已经被隐藏了，不动画
                    //界面已经超过了该进度
                    mProgress = data.progress;
                    invalidate();
                    postRefreshRunnable();
                } else {
                    animator = ValueAnimator.ofInt(mProgress, data.progress);
                    animator.setInterpolator(new LinearInterpolator());
                    // 6 ms per progress unit, so 20 to 60 runs for 240 ms.
                    animator.setDuration((data.progress - mProgress) * 6);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mProgress = (Integer) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            // Snaps to the exact target. onAnimationEnd follows and posts the next
                            // runnable so the queue keeps draining.
                            if (data != null)
                                mProgress = data.progress;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Applies the exact target in case the final frame fell short, then
                            // continues the chain with the next queued entry.
                            if (data != null)
                                mProgress = data.progress;
                            postRefreshRunnable();
                        }
                    });
                    animator.start();
                }
            } else {
                // The chain ends here, so the next animated setProgress posts a fresh runnable.
                mRefreshIsPosted = false;
            }
        }
    }

    /**
     * One queued animation target.
     */
    private static class RefreshData {
        public int progress;
        public boolean animate;

        public RefreshData(int progress, boolean animate) {
            this.progress = progress;
            this.animate = animate;
        }
    }
}
