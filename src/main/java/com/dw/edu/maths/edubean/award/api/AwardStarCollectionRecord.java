/*
 * One entry of the star history: a title, a quantity of stars and when it was created. The fields
 * are public and also have accessors.
 */
package com.dw.edu.maths.edubean.award.api;

import java.io.Serializable;
import java.util.Date;

public class AwardStarCollectionRecord implements Serializable {

    public static final long serialVersionUID = 8959731463929265637L;

    public String title;
    /**
     * Boxed Integer, so it is null when unset, and unboxing it without a check throws.
     */
    public Integer quantity;
    public Date createTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
