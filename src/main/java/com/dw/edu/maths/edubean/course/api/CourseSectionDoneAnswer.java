/*
 * Serializable answer choice with a title and an Integer emotion code; CourseSectionDoneQuestion
 * holds a list of them.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseSectionDoneAnswer implements Serializable {

    public static final long serialVersionUID = 5313991376644632494L;

    public String title;
    /**
     * Numeric code with no meaning set here; may be null.
     */
    public Integer emotion;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getEmotion() {
        return emotion;
    }

    public void setEmotion(Integer emotion) {
        this.emotion = emotion;
    }
}
