/*
 * Response type adding one CourseOrderPaySuccessInfo to CommonRes; the field is null unless set,
 * so readers check it before reading its texts.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

public class CourseOrderPayRes extends CommonRes {

    public static final long serialVersionUID = 2187199612076293106L;

    public CourseOrderPaySuccessInfo successInfo;

    public CourseOrderPaySuccessInfo getSuccessInfo() {
        return successInfo;
    }

    public void setSuccessInfo(CourseOrderPaySuccessInfo successInfo) {
        this.successInfo = successInfo;
    }
}
