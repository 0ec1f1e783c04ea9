/*
 * Immutable pair of suggestion title and description, with the row type passed on to BaseItem.
 */
package com.dw.edu.maths.edustudy.explanation.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * One suggestion line: a title and its description.
 */
public class EvaluationReportSuggestionTextItem extends BaseItem {

    private String mTitle;
    private String mDesc;

    public EvaluationReportSuggestionTextItem(int itemType, String title, String desc) {
        super(itemType);
        mTitle = title;
        mDesc = desc;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }
}
