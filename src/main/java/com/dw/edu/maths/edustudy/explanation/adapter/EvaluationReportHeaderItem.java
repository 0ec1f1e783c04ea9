/*
 * Carries the header row's report status, title and description, fixed in the constructor and read
 * through getters by the header holder, which picks the trophy and fills the texts.
 */
package com.dw.edu.maths.edustudy.explanation.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * Header row data. Status 0 shows the happy trophy, anything else the unhappy one.
 */
public class EvaluationReportHeaderItem  extends BaseItem {
    public int mReportStatus;
    public String mTitle;
    public String mDesc;

    /**
     * The adapter binds this item only when itemType equals TYPE_HEADER.
     */
    public EvaluationReportHeaderItem(int itemType,int status, String title, String desc) {
        super(itemType);
        this.mReportStatus = status;
        this.mTitle = title;
        mDesc = desc;
    }

    public int getReportStatus() {
        return mReportStatus;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }
}
