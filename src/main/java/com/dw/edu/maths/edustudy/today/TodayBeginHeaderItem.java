/*
 * Holds the header row's text, page name and tracking info. The show flags decide whether the
 * getters expose the title and description or return null.
 */
package com.dw.edu.maths.edustudy.today;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * Header row of the Today list: the lesson (or finish) title, the page name and tracking info.
 */
public class TodayBeginHeaderItem extends BaseItem {

    private String mTitle;
    private String mDesc;
    private boolean mShowTitle;
    private boolean mShowDesc;
    private String pageName;

    public TodayBeginHeaderItem(int itemType, String title, boolean showTitle, boolean showDesc, String pageName, String logTrackInfoV2) {
        super(itemType);
        mTitle = title;
        mShowTitle = showTitle;
        mShowDesc = showDesc;
        this.pageName = pageName;
        this.logTrackInfoV2 = logTrackInfoV2;
    }

    public String getTitle() {
        // With showTitle false the title is hidden by returning null, whatever text was passed in.
        return mShowTitle ? mTitle : null;
    }

    public String getDesc() {
        return mShowDesc ? mDesc : null;
    }

    public String getPageName() {
        return pageName;
    }
}
