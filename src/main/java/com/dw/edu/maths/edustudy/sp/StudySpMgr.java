package com.dw.edu.maths.edustudy.sp;

import android.content.Context;

/**
 * Holds the study module's preference store (CourseSp).
 */
public class StudySpMgr {

    private CourseSp mCourseSp;

    public void initContext(Context context) {
        mCourseSp = new CourseSp(context);
    }

    public CourseSp getCourseSp() {
        return mCourseSp;
    }
}
