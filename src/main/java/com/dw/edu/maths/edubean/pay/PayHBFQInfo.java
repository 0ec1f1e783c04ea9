/*
 * Carries one choice made of an fqId, a title and a selected flag.
 */
package com.dw.edu.maths.edubean.pay;

import java.io.Serializable;

/**
 * One instalment choice of pay type 30.
 */
public class PayHBFQInfo implements Serializable {
    private Integer fqId;
    private String title;
    /**
     * selected is a Boolean wrapper that can be null, so test it with Boolean.TRUE.equals to treat
     * null as not selected.
     */
    private Boolean selected;

    public Integer getFqId() {
        return fqId;
    }

    public void setFqId(Integer fqId) {
        this.fqId = fqId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
