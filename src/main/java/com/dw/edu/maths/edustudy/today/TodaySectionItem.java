/*
 * Row model that wraps a CourseStudyItem with a first-row flag and a page name. The constructor
 * copies the course item's track info into the inherited logTrackInfoV2, which the adapter sends
 * to analytics when the row is attached.
 */
package com.dw.edu.maths.edustudy.today;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.course.api.CourseStudyItem;

public class TodaySectionItem extends BaseItem {

    private CourseStudyItem courseStudyItem;
    private boolean isFirstItem;
    private String pageName;

    public TodaySectionItem(int itemType, CourseStudyItem item, boolean isFistItem, String pageName) {
        super(itemType);
        this.courseStudyItem = item;
        this.isFirstItem = isFistItem;
        if (null != courseStudyItem) {
            logTrackInfoV2 = courseStudyItem.getLogTrackInfo();
        }
        this.pageName = pageName;
    }

    public CourseStudyItem getCourseStudyItem() {
        return courseStudyItem;
    }

    /**
     * Replacing the course item does not update logTrackInfoV2, which keeps the value set at
     * construction.
     */
    public void setCourseStudyItem(CourseStudyItem courseStudyItem) {
        this.courseStudyItem = courseStudyItem;
    }

    public boolean isFirstItem() {
        return isFirstItem;
    }

    public String getPageName() {
        return pageName;
    }
}
