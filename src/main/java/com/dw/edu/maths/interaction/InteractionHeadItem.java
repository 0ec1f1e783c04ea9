/*
 * Holds the data for an interaction's big header: the type name, the title and, when the picture
 * string is non-empty, a FileItem for its image. Picture strings containing "http" become the URL
 * and all others become gsonData, with fitType 2, as in InteractionDetailActivity.updateList. A
 * null interaction leaves the title and thumbnail null.
 */
package com.dw.edu.maths.interaction;

import android.text.TextUtils;

import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.course.api.CourseSectionInteraction;

/**
 * 互动区的大图
 */
public class InteractionHeadItem extends BaseItem {

    public FileItem mThumbItem;
    public String mTitle;
    public String mTypeName;

    public InteractionHeadItem(int itemType, CourseSectionInteraction mInteraction, String typeName) {
        super(itemType);
        mTypeName = typeName;
        if (null != mInteraction) {
            mTitle = mInteraction.getTitle();
            String mPicture = mInteraction.getPicture();
            if (!TextUtils.isEmpty(mPicture)) {
                mThumbItem = new FileItem(0, 0);
                if (mPicture.contains("http")) {
                    mThumbItem.url = mPicture;
                } else {
                    mThumbItem.gsonData = mPicture;
                }
                mThumbItem.fitType = 2;
            }
        }


    }
}
