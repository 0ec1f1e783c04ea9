/*
 * A RecyclerListView whose height can be capped by the mhrMaxHeight attribute, applied in
 * onMeasure.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.Nullable;
import android.util.AttributeSet;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;

/**
 * 带最大高度的RecyclerView
 */
public class MaxHeightRecyclerView extends RecyclerListView {
    /**
     * Stays 0, meaning no cap, when the attribute is absent or the one-argument constructor is
     * used, which skips initialize.
     */
    public int mMaxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public final void initialize(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        mMaxHeight = a.getLayoutDimension(R.styleable.MaxHeightRecyclerView_mhrMaxHeight,
                mMaxHeight);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive cap replaces the parent's height spec with AT_MOST of the cap rather than
        // combining the two; match_parent and wrap_content come back from getLayoutDimension as
        // negative values and leave the spec unchanged.
        int height = mMaxHeight > 0 ? MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST)
                : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, height);
    }
}
