/*
 * Holds a course teacher's name and description plus a mark given by the caller for list display,
 * and turns the teacher's avatar string into a file item.
 */
package com.dw.edu.maths.interaction;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.course.api.CourseTeacher;

public class TeacherItem extends BaseItem {
    public String mark;
    public String name;
    public String introduction;

    public TeacherItem(int itemType, CourseTeacher teacher, String mark) {
        super(itemType);
        this.mark = mark;
        if (teacher != null) {
            name = teacher.getName();
            introduction = teacher.getDesc();
            String avatar = teacher.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                // An avatar string containing "http" is stored as a URL, and anything else is kept
                // as gsonData; no avatar item is made when the teacher or the avatar is missing.
                avatarOldItem = new FileItem(0, 0);
                if (avatar.contains("http")) {
                    avatarOldItem.url = avatar;
                } else {
                    avatarOldItem.gsonData = avatar;
                }
                avatarOldItem.isSquare = true;
                avatarOldItem.fitType = 1;
            }
        }
    }
}
