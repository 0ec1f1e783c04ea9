package com.dw.edu.maths.course.adapter;

import android.text.TextUtils;

import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.course.api.KnowledgePracticeItem;

public class CourseStudyItem extends BaseItem {

    public KnowledgePracticeItem mPractice;

    public CourseStudyItem(int itemType, KnowledgePracticeItem practice) {
        super(itemType);
        // A null practice becomes an empty one, so the holder's practice check passes for items
        // built here.
        mPractice = practice == null ? new KnowledgePracticeItem() : practice;
        String picture = mPractice.getPicture();
        // This uses the same URL or gsonData split as CoursePreviewItem, but no display size is
        // set.
        if (!TextUtils.isEmpty(picture)) {
            this.avatarItem = new FileItem(0, 0);
            if (picture.contains("http")) {
                this.avatarItem.url = picture;
            } else {
                this.avatarItem.gsonData = picture;
            }
            this.avatarItem.fitType = 2;
        }
    }

    public KnowledgePracticeItem getPractice() {
        return mPractice;
    }

}
