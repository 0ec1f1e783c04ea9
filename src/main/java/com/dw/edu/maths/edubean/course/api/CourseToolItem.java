/*
 * Holds one tool entry as a picture string and an Integer quantity. quantity may be null, and
 * unboxing it to int without a check throws NullPointerException.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseToolItem implements Serializable {

    public static final long serialVersionUID = 2169421909200153439L;

    public String picture;
    public Integer quantity;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
