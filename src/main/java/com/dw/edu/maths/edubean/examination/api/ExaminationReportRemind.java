/*
 * Holds an examination report reminder as a title and a desc string, both nullable.
 */
package com.dw.edu.maths.edubean.examination.api;

import java.io.Serializable;

public class ExaminationReportRemind implements Serializable {

    public static final long serialVersionUID = 5046352065146500416L;

    public String title;
    public String desc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
