/*
 * Holds the map header's data. The title and introduce text are taken from a CourseLevel at
 * construction. Completion and medal counts are set afterwards through setters, and a flag says
 * whether to show the avatar. MapNewHeaderHolder reads these values when binding.
 */
package com.dw.edu.maths.main.fragment.adapter.newmap;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.course.api.CourseLevel;

public class MapHeaderItem extends BaseItem {

    public String level;
    public String courseName;
    /**
     * The four counts stay 0 until their setters are called.
     */
    public int completeNum;
    public int courseSum;
    public int medalNum;
    public int medalSum;
    public CourseLevel mCourseLevel;
    /**
     * Read by MapNewHeaderHolder to decide whether the avatar container is shown and the current
     * baby's avatar is loaded.
     */
    public boolean mShowAvatar;

    public MapHeaderItem(int itemType, CourseLevel courseLevel, boolean showAvatar) {
        super(itemType);
        mCourseLevel = courseLevel;
        // courseLevel must not be null, since it is dereferenced here. A null or empty title or
        // introduce becomes "", so level and courseName are never null.
        level = TextUtils.isEmpty(courseLevel.getTitle()) ? "" : courseLevel.getTitle();
        courseName = TextUtils.isEmpty(courseLevel.getIntroduce()) ? "" : courseLevel.getIntroduce();
        mShowAvatar = showAvatar;
    }

    public String getLevel() {
        return level;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getCompleteNum() {
        return completeNum;
    }

    public void setCompleteNum(int completeNum) {
        this.completeNum = completeNum;
    }

    public int getCourseSum() {
        return courseSum;
    }

    public void setCourseSum(int courseSum) {
        this.courseSum = courseSum;
    }

    public int getMedalNum() {
        return medalNum;
    }

    public void setMedalNum(int medalNum) {
        this.medalNum = medalNum;
    }

    public int getMedalSum() {
        return medalSum;
    }

    public void setMedalSum(int medalSum) {
        this.medalSum = medalSum;
    }

    public CourseLevel getCourseLevel() {
        return mCourseLevel;
    }

    public boolean isShowAvatar() {
        return mShowAvatar;
    }

    public void setShowAvatar(boolean showAvatar) {
        mShowAvatar = showAvatar;
    }
}
