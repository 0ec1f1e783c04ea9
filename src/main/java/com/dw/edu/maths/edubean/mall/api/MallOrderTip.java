/*
 * Holds one order tip made of a single title string, which is null until set.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;

public class MallOrderTip implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
