/*
 * Holds the data of a reminder bubble row: button text, url, read flag, click listener and
 * tracking info. It also holds an image model built from the thumb url and sized to the bubble
 * thumb dimension. The holder reads these through the getters. setRead lets the read state change
 * after construction, so a later bind hides the unread dot.
 */
package com.dw.edu.maths.edustudy.today;

import android.content.Context;
import android.view.View;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.edustudy.R;

/**
 * Reminder bubble row: a thumb, a button text and the url the button opens. The listener gets the
 * button clicks; isRead hides the unread dot.
 */
public class TodayBubbleItem extends BaseItem {

    private String mBtnText;
    private String mQbb6Url;
    private boolean mIsRead;
    private View.OnClickListener mListener;

    public TodayBubbleItem(int itemType, Context context, String btnText, String thumb, String url, boolean isRead,
                           View.OnClickListener listener, String logTrackInfoV2) {
        super(itemType);
        mBtnText = btnText;
        mQbb6Url = url;
        mIsRead = isRead;
        mListener = listener;
        avatarItem = FileModelCreator.createFileModel(thumb);
        // context is used only when a model was created. A thumb that yields no model leaves
        // avatarItem null, which the holder shows as the default image.
        if (avatarItem != null) {
            avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.edustudy_today_bubble_thumb_size);
            avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.edustudy_today_bubble_thumb_size);
        }
        this.logTrackInfoV2 = logTrackInfoV2;
    }

    public String getBtnText() {
        return mBtnText;
    }

    public String getQbb6Url() {
        return mQbb6Url;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public void setRead(boolean read) {
        mIsRead = read;
    }

    public View.OnClickListener getListener() {
        return mListener;
    }
}
