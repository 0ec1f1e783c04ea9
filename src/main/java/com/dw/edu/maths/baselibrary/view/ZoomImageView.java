package com.dw.edu.maths.baselibrary.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A zoomable image (see TouchImageView) for pages of an ExtendedViewPager.
 */
public class ZoomImageView extends TouchImageView {

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
