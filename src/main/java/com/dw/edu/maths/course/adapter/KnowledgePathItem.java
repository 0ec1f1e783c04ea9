/*
 * Model for one knowledge path entry: a subtitle, a list of labels, and a flag for the last entry
 * that KnowledgePathItemHolder uses to hide the bottom space.
 */
package com.dw.edu.maths.course.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识路径子项
 */
public class KnowledgePathItem extends BaseItem {
    public String mSubTitle;
    public List<String> mLabels;
    public boolean mLast;

    public KnowledgePathItem(int itemType, String subTitle, List<String> labels, boolean last) {
        super(itemType);
        mSubTitle = subTitle;
        // A null label list becomes an empty list, so getLabels never returns null for items built
        // here.
        mLabels = labels == null ? new ArrayList<String>() : labels;
        mLast = last;
    }


    public String getSubTitle() {
        return mSubTitle;
    }

    public List<String> getLabels() {
        return mLabels;
    }

    public boolean isLast() {
        return mLast;
    }
}
