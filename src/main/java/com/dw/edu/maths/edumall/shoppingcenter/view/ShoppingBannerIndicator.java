/*
 * Shows a row of dot images that marks the current banner page. onFinishInflate finds the child
 * container with id page_indicator. setPageCount then rebuilds that container with one ImageView
 * per page, the first focused and the rest offset by the given left margin. setCurrentPage swaps
 * the images by child index, so it relies on setPageCount having run after inflation.
 * setFocusResId stores new images and redraws at the remembered mCurrent.
 */
package com.dw.edu.maths.edumall.shoppingcenter.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.edu.maths.edumall.R;

public class ShoppingBannerIndicator extends LinearLayout {

    private ViewGroup mIndicator;

    /**
     * Number of dots last built; setCurrentPage walks child indexes 0 to mPageCount-1.
     */
    private int mPageCount = 0;

    private int focusResId = R.drawable.edumall_shopping_indicator_dot_focus;
    private int unFocusResId = R.drawable.edumall_shopping_indicator_dot_unfocus;
    /**
     * Only updated by the single-argument setCurrentPage; setFocusResId redraws this page.
     */
    private int mCurrent = 0;

    public ShoppingBannerIndicator(Context context) {
        super(context);
    }

    public ShoppingBannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageCount(int pageCount,int focusResId,int unFocusResId,int margin) {
        mPageCount = pageCount;
        this.focusResId = focusResId;
        this.unFocusResId = unFocusResId;

        // The first dot gets lp1, which has no margin, so the row starts flush. Every later dot
        // shares lp2 and is spaced by margin from the previous one.
        ViewGroup.LayoutParams lp1 =
                new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams lp2 =
                new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LayoutParams)lp2).leftMargin = margin;

        // Clearing old dots first lets repeated calls rebuild the row instead of appending to it.
        if (mIndicator != null) {
            mIndicator.removeAllViews();
        }
        
        for (int i = 0 ; i < mPageCount ; i++) {
            ImageView v = new ImageView(getContext());
            v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (i == 0) {
                v.setImageResource(focusResId);
                mIndicator.addView(v, lp1);
            } else {
                v.setImageResource(unFocusResId);
                mIndicator.addView(v, lp2);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            mIndicator = (ViewGroup) findViewById(R.id.page_indicator);
        } catch (Resources.NotFoundException e) {
        }
    }

    /**
     * Unlike the single-argument overload, this one neither stores the ids nor records current. A
     * later setFocusResId therefore redraws the page last passed to setCurrentPage(int).
     */
    public void setCurrentPage(int current,int focusResId,int unFocusResId) {
        for (int i = 0 ; i < mPageCount ; i++) {
            ImageView v = (ImageView) mIndicator.getChildAt(i);
            if (i == current) {
                v.setImageResource(focusResId);
            } else {
                v.setImageResource(unFocusResId);
            }
        }
    }

    /**
     * A current outside 0 to mPageCount-1 leaves every dot unfocused.
     */
    public void setCurrentPage(int current)
    {
        mCurrent = current;
        for (int i = 0 ; i < mPageCount ; i++) {
            ImageView v = (ImageView) mIndicator.getChildAt(i);
            if (i == current) {
                v.setImageResource(focusResId);
            } else {
                v.setImageResource(unFocusResId);
            }
        }

    }

    /**
     * 改变焦点图
     * @param focusResId
     * @param unFocusResId
     */
    public void setFocusResId(int focusResId,int unFocusResId)
    {
        this.focusResId = focusResId;
        this.unFocusResId = unFocusResId;
        setCurrentPage(mCurrent);
    }

}
