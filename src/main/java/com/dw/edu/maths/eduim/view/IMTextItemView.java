package com.dw.edu.maths.eduim.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Root of a received text message row (im_chat_item_text): finds its children once inflated.
 */
public class IMTextItemView extends IMBaseTextItemView {

    public IMTextItemView(Context context) {
        super(context);
    }

    public IMTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
