/*
 * Serializable group of title, description and button title strings, carried as the lessonDonePage
 * part of CourseSectionDoneResult.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseLessonDonePage implements Serializable {

    /**
     * Java serialization version id; keep it unchanged while earlier serialized copies must stay
     * readable.
     */
    public static final long serialVersionUID = 6891834853724060705L;

    public String title;
    public String desc;
    public String buttonTitle;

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

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }
}
