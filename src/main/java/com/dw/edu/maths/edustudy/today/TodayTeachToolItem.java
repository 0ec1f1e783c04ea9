/*
 * Row model for a teaching tool: title, description, target URL, lock flag, page name and track
 * info, plus an image model built from the icon string. The track info is written into the
 * inherited logTrackInfoV2, which the adapter passes to analytics when the row is attached.
 */
package com.dw.edu.maths.edustudy.today;

import android.content.Context;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.edustudy.R;

public class TodayTeachToolItem extends BaseItem {

    private String mTitle;
    private String mDesc;
    private String mUrl;
    private boolean mLock;
    private Context mContext;
    private String pageName;

    public TodayTeachToolItem(int itemType, Context context, String icon, String title, String desc, String url, boolean lock, String pageName, String logTrackInfoV2) {
        super(itemType);
        mContext = context;
        mTitle = title;
        mDesc = desc;
        mUrl = url;
        mLock = lock;
        // If createFileModel returns null, no size is set, and the holder skips the load and shows
        // its default icon.
        avatarItem = FileModelCreator.createFileModel(icon);
        if (avatarItem != null) {
            // Width and height use the same dimension, so the tool image is requested as a square.
            avatarItem.displayWidth = mContext.getResources().getDimensionPixelSize(R.dimen.edustudy_today_teach_tool_pic_size);
            avatarItem.displayHeight = mContext.getResources().getDimensionPixelSize(R.dimen.edustudy_today_teach_tool_pic_size);
        }

        this.pageName = pageName;
        this.logTrackInfoV2 = logTrackInfoV2;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isLock() {
        return mLock;
    }

    public String getPageName() {
        return pageName;
    }
}
