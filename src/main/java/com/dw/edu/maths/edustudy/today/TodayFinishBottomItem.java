/*
 * Data of the finish card, set once in the constructor: the texts, the target url, the page name
 * and the tracking info inherited from BaseItem. The holder reads it back through the getters and
 * uses the url and tracking info when the button is clicked.
 */
package com.dw.edu.maths.edustudy.today;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * Card under the finish summary: a title, a description and a button that opens url.
 */
public class TodayFinishBottomItem extends BaseItem {

    private String mTitle;
    private String mDesc;
    private String mBtnText;
    private String mUrl;
    private String pageName;

    public TodayFinishBottomItem(int itemType, String title, String desc, String btnText, String url, String pageName, String logTrackInfoV2) {
        super(itemType);
        mTitle = title;
        mDesc = desc;
        mBtnText = btnText;
        mUrl = url;
        this.pageName = pageName;
        this.logTrackInfoV2 = logTrackInfoV2;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getBtnText() {
        return mBtnText;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPageName() {
        return pageName;
    }
}
