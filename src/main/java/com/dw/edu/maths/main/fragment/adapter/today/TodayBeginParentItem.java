/*
 * Holds the guidance for a course-guidance row and builds its avatar request once, in the
 * constructor. The holder can then load the avatar without recomputing its source or size.
 */
package com.dw.edu.maths.main.fragment.adapter.today;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.dto.course.api.CourseLessonGuidance;

/**
 * 任务流课程导读实体类
 */
public class TodayBeginParentItem extends BaseItem {
    public CourseLessonGuidance guidance;
    public FileItem mAvatar;

    /**
     * guidance must not be null, because its thumb is read immediately. context is used only for
     * the size dimension.
     */
    public TodayBeginParentItem(int type, CourseLessonGuidance guidance, Context context) {
        super(type);
        this.guidance = guidance;

        String avatar = guidance.getThumb();
        // The avatar is built only for a non-empty thumb; otherwise getAvatar returns null and the
        // holder shows the grey fill.
        if (!TextUtils.isEmpty(avatar)) {
            mAvatar = new FileItem(0, 0);
            // A thumb starting with "http" becomes the URL; any other thumb is stored as gsonData.
            // Width and height come from the same dimension, so the request is square.
            if(avatar.startsWith("http")) {
                mAvatar.url = avatar;
            }else{
                mAvatar.gsonData = avatar;
            }
            mAvatar.fitType = 2;

            mAvatar.displayWidth = context.getResources()
                    .getDimensionPixelOffset(R.dimen.today_begin_parent_size);
            mAvatar.displayHeight = context.getResources()
                    .getDimensionPixelOffset(R.dimen.today_begin_parent_size);
            mAvatar.isSquare = true;
        }
    }

    public CourseLessonGuidance getGuidance() {
        return guidance;
    }

    public FileItem getAvatar() {
        return mAvatar;
    }
}
