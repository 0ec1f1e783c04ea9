/*
 * Prompt about stars: a title, a description, a quantity and a url. They are held as public fields
 * with matching accessors and a fixed serialVersionUID.
 */
package com.dw.edu.maths.edubean.award.api;

import java.io.Serializable;

public class AwardStarCollectionRemind implements Serializable {

    public static final long serialVersionUID = 1535657219274273901L;

    public String title;
    public String desc;
    /**
     * Boxed, so callers see null rather than 0 when no quantity is set.
     */
    public Integer quantity;
    /**
     * Stored as given; this class does not parse or check it.
     */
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

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
