/*
 * Forces a RelativeLayout into a fixed width-to-height ratio read from XML, deriving one side from
 * the other after a normal measure pass.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dw.edu.maths.R;

public class RatioRelativeLayout extends RelativeLayout {

    public boolean mFixWidth;
    public float mRatio;

    public RatioRelativeLayout(Context context) {
        this(context, null);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioRelativeLayout);
        // rrlFixWidth defaults to 1, meaning width drives height, and any other value makes height
        // drive width; rrlRatio defaults to 0, which disables the adjustment.
        mFixWidth = ta.getInt(R.styleable.RatioRelativeLayout_rrlFixWidth, 1) == 1;
        mRatio = ta.getFloat(R.styleable.RatioRelativeLayout_rrlRatio, 0);
        ta.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass yields the measured size the second, exact pass derives from; ratio is
        // width over height, so width 300 with ratio 1.5 gives height 200, and height 200 gives
        // width 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRatio > 0) {
            if (mFixWidth) {
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() / mRatio), View.MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) (getMeasuredHeight() * mRatio), View.MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }
}
