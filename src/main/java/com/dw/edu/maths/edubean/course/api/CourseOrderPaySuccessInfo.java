/*
 * Serializable set of three strings carried inside CourseOrderPayRes: a success text, a reminder
 * text and a teacher link.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseOrderPaySuccessInfo implements Serializable {

    public static final long serialVersionUID = 243226135127050983L;

    public String successDesc;
    public String addTeacherRemind;
    /**
     * Kept as a plain String; nothing here checks that it is a well-formed URL.
     */
    public String teacherUrl;

    public String getSuccessDesc() {
        return successDesc;
    }

    public void setSuccessDesc(String successDesc) {
        this.successDesc = successDesc;
    }

    public String getAddTeacherRemind() {
        return addTeacherRemind;
    }

    public void setAddTeacherRemind(String addTeacherRemind) {
        this.addTeacherRemind = addTeacherRemind;
    }

    public String getTeacherUrl() {
        return teacherUrl;
    }

    public void setTeacherUrl(String teacherUrl) {
        this.teacherUrl = teacherUrl;
    }
}
