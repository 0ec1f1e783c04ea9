/*
 * Serializable target with its own order, title and content, plus a list of
 * CoursePracticeTargetItem entries that carry order numbers of their own.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CoursePraticeTarget implements Serializable {

    public static final long serialVersionUID = 5225409197876157418L;

    public Integer order;
    public String title;
    public String content;
    /**
     * Held by reference; this class does not tie list position to the items' order values, so sort
     * by order where that matters.
     */
    public List<CoursePracticeTargetItem> items;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<CoursePracticeTargetItem> getItems() {
        return items;
    }

    public void setItems(List<CoursePracticeTargetItem> items) {
        this.items = items;
    }
}
