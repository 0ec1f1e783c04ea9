/*
 * Model for a knowledge path section title. It holds the title, the label text, the type number
 * that picks the label's color, and a flag for the first title.
 */
package com.dw.edu.maths.course.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * 知识路径每一项有一个title 和label
 */
public class KnowledgePathTitleItem extends BaseItem {

    public String mTitle;
    public int mType;
    public String mLabel;
    public boolean mIsFirst;


    public KnowledgePathTitleItem(int itemType, String title, Integer type, String label, boolean isFirst) {
        super(itemType);
        mTitle = title;
        // A null type becomes 0, which KnowledgePathTitleHolder shows with the green background.
        mType = type == null ? 0 : type;
        mLabel = label;
        mIsFirst = isFirst;
    }


    public String getTitle() {
        return mTitle;
    }


    public int getType() {
        return mType;
    }


    public String getLabel() {
        return mLabel;
    }


    public boolean isIsFirst() {
        return mIsFirst;
    }
}
