/*
 * A sliding on/off switch: a FrameLayout whose thumb view is moved by scrolling the layout's
 * content, with a selected or normal background marking the state. After inflation, dimension
 * resources give the thumb's travel mOffset: the checked state sits at scroll x -mOffset and the
 * unchecked state at 0. Clicks and doClick call toggle, which starts a Scroller animation that
 * computeScroll steps through frame by frame. setChecked jumps straight to a state with no
 * animation and no listener call.
 */
package com.dw.edu.maths.baselibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;

/**
 * 带动画的通用切换开关
 */
public class ToggleButtonH extends FrameLayout {
    public TextView mSpotTv;
    public int mPadding;
    /**
     * Thumb travel in pixels, kept as toggle width minus padding on both sides minus thumb width;
     * e.g. 50 - 2*3 - 20 = 24. Each size setter recomputes it but leaves the thumb where it is
     * until the next check or toggle.
     */
    public int mOffset;
    public Scroller mScroller;
    public int mScrollDuration;
    /**
     * Cleared when a toggle starts and set again by computeScroll when the scroll finishes, so
     * clicks during the animation are ignored.
     */
    public boolean mEnable = true;
    public boolean mIsChecked;
    public int mToggleWidth;
    public int mSpotWidth;

    public OnToggleChangeListener mListener;

    public ToggleButtonH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mSpotTv = (TextView) findViewById(R.id.spot_tv);
        mPadding = getResources().getDimensionPixelSize(R.dimen.toggle_button_padding);
        mToggleWidth = getResources().getDimensionPixelSize(R.dimen.toggle_button_width);
        mSpotWidth = getResources().getDimensionPixelSize(R.dimen.toggle_spot_width);
        mScroller = new Scroller(getContext());
        mOffset = mToggleWidth - mPadding * 2 - mSpotWidth;
        mScrollDuration = 500;
        setOnClickListener(ViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);

                if (mEnable) {
                    mEnable = false;
                    toggle();
                }
            }
        }));
    }

    /**
     * Moves the thumb and swaps the background at once, but leaves mIsChecked unchanged;
     * setChecked is the call that keeps both in step.
     */
    public final void check(boolean isChecked) {
        if (isChecked) {
            checked();
        } else {
            unchecked();
        }

    }

    public final void checked() {
        // A negative scroll x shifts the content right, so the thumb ends mOffset pixels from
        // where it starts.
        scrollTo(-mOffset, 0);
        setBackgroundResource(R.drawable.bg_toggle_sel);
    }

    public final void unchecked() {
        scrollTo(0, 0);
        setBackgroundResource(R.drawable.bg_toggle_nor);
    }

    public void setChecked(boolean isChecked) {
        check(isChecked);
        mIsChecked = isChecked;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setListener(OnToggleChangeListener listener) {
        mListener = listener;
    }

    public final void toggle() {
        if (mIsChecked) {
            mIsChecked = false;
            setBackgroundResource(R.drawable.bg_toggle_nor);
            // Starts from the current scroll x, so from -mOffset a delta of +mOffset ends at 0;
            // the else branch does the reverse.
            mScroller.startScroll(getScrollX(), 0, mOffset, 0, mScrollDuration);
        } else {
            mIsChecked = true;
            setBackgroundResource(R.drawable.bg_toggle_sel);
            mScroller.startScroll(getScrollX(), 0, -mOffset, 0, mScrollDuration);
        }
        // The listener hears the new state when the animation starts, not when it ends.
        if (mListener != null) {
            mListener.onToggle(mIsChecked);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame copies the scroller's x into scrollTo and asks for another draw, until the
        // scroller reports that it has finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            if (mScroller.isFinished()) {
                mEnable = true;
            }
            postInvalidate();
        }
    }

    public void doClick() {
        if (mEnable) {
            mEnable = false;
            toggle();
        }
    }

    public boolean isToggleEnable() {
        return mEnable;
    }

    public void setThumbBackground(int resId) {
        mSpotTv.setBackgroundResource(resId);
    }

    public void setSpotWidth(int width) {
        mSpotWidth = width;
        mOffset = mToggleWidth - mPadding * 2 - mSpotWidth;
    }

    public void setToggleWidth(int width) {
        mToggleWidth = width;
        mOffset = mToggleWidth - mPadding * 2 - mSpotWidth;
    }

    public void setPadding(int padding) {
        mPadding = padding;
        mOffset = mToggleWidth - mPadding * 2 - mSpotWidth;
    }

    /**
     * 设置滑动动画的时长，毫秒为单位
     *
     * @param scrollDuration 动画时间，单位ms
     */
    public void setScrollDuration(int scrollDuration) {
        mScrollDuration = scrollDuration;
    }

    public int getScrollDuration() {
        return mScrollDuration;
    }

    public interface OnToggleChangeListener {
        void onToggle(boolean isChecked);
    }
}
