/*
 * Model for a study row: it wraps a practice item and prepares the FileItem for its picture. The
 * holder reads both.
 */
package com.dw.edu.maths.course.adapter;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.course.api.KnowledgePracticeItem;

public class CourseStudyItem extends BaseItem {

    public KnowledgePracticeItem mPractice;

    public CourseStudyItem(int itemType, KnowledgePracticeItem practice) {
        super(itemType);
        // A null practice is replaced by an empty one, so the getPicture call below and
        // getPractice never see null.
        mPractice = practice == null ? new KnowledgePracticeItem() : practice;
        String picture = mPractice.getPicture();
        if (!TextUtils.isEmpty(picture)) {
            this.avatarOldItem = new FileItem(0, 0);
            // As in CoursePreviewItem, a string containing "http" becomes the url and any other
            // string becomes gsonData. No display size is set here, because the holder sizes the
            // image view itself.
            if (picture.contains("http")) {
                this.avatarOldItem.url = picture;
            } else {
                this.avatarOldItem.gsonData = picture;
            }
            this.avatarOldItem.fitType = 2;
        }
    }

    public KnowledgePracticeItem getPractice() {
        return mPractice;
    }

}
