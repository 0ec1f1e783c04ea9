package com.dw.edu.maths.eduim.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Root of a video message row (im_chat_item_video and _to): finds its children once inflated.
 */
public class IMVideoItemView extends IMBaseVideoItemView {

    public IMVideoItemView(Context context) {
        super(context);
    }

    public IMVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
