/*
 * Copies one SellHomePageCourse into a list item: title, description, url and tracking data, plus
 * a file model for the cover. The cover's display size comes from the course tab's cover width and
 * height dimensions.
 */
package com.dw.edu.maths.edustudy.tabcourse.adapter;

import android.content.Context;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.edubean.sell.SellHomePageCourse;
import com.dw.edu.maths.edustudy.R;

/**
 * One course on sale: title, description, cover and the url of its page.
 */
public class CourseTabCourseItem extends BaseItem {

    private String mTitle;
    private String mDesc;
    private String mUrl;

    /**
     * course must not be null, since it is dereferenced at once; the fragment skips null courses
     * before creating items.
     */
    public CourseTabCourseItem(int itemType, Context context, SellHomePageCourse course) {
        super(itemType);
        mTitle = course.getTitle();
        mDesc = course.getDesc();
        mUrl = course.getUrl();
        avatarItem = FileModelCreator.createFileModel(course.getPicture());
        // The size is set only when a model was made; otherwise the holder shows its default
        // cover.
        if (avatarItem != null) {
            avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.edustudy_coursetab_cover_width);
            avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.edustudy_coursetab_cover_height);
        }
        // The tracking data goes into the base item's logTrackInfoV2, which the fragment logs on a
        // course click.
        logTrackInfoV2 = course.getLogTrackInfo();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getUrl() {
        return mUrl;
    }
}
