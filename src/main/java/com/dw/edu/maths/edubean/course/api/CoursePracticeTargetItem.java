/*
 * Serializable item with an order number and a title; CoursePraticeTarget keeps a list of these.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CoursePracticeTargetItem implements Serializable {

    public static final long serialVersionUID = 2692268134774040849L;

    /**
     * Boxed and possibly null; nothing here makes order values unique or contiguous.
     */
    public Integer order;
    public String title;

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
