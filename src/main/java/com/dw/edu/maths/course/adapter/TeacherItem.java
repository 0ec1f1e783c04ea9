/*
 * Plain data item for a teacher row whose constructor also prepares the inherited avatarOldItem
 * that TeacherHolder passes to the image loader.
 */
package com.dw.edu.maths.course.adapter;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.base.BaseItem;

public class TeacherItem extends BaseItem {

    public String mAvatar;
    public String mTeacherName;
    public String mTeacherDesc;
    public String mSuggestion;
    public String mLabel;

    public String getAvatar() {
        return mAvatar;
    }

    public String getTeacherName() {
        return mTeacherName;
    }

    public String getTeacherDesc() {
        return mTeacherDesc;
    }

    public String getSuggestion() {
        return mSuggestion;
    }

    public String getLabel() {
        return mLabel;
    }

    public TeacherItem(int itemType, String avatar, String teacherName, String teacherDesc, String suggestion, String label) {
        super(itemType);
        this.mAvatar = avatar;
        this.mTeacherDesc = teacherDesc;
        this.mTeacherName = teacherName;
        this.mSuggestion = suggestion;
        this.mLabel = label;

        // An empty or null avatar leaves avatarOldItem unset here.
        if(!TextUtils.isEmpty(avatar)) {
            avatarOldItem = new FileItem(0,0);
            // A value beginning with http, which also covers https, goes into url; any other
            // non-empty value is kept as gsonData.
            if(avatar.startsWith("http")) {
                avatarOldItem.url = avatar;
            } else {
                avatarOldItem.gsonData = avatar;
            }
            avatarOldItem.fitType = 2;
        }
    }
}
