/*
 * Serializable holder of the texts and link for a finish card, with plain get/set pairs and no
 * checks on any value.
 */
package com.dw.edu.maths.edubean.course;

import java.io.Serializable;

public class CourseFinishCard implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes earlier serialized forms of this
     * class fail to read back.
     */
    public static final long serialVersionUID = 6307226178139298942L;

    public String title;
    public String desc;
    public String buttonText;
    public String url;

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

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
