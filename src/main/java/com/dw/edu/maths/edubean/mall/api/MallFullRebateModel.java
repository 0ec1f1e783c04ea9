/*
 * Holds the three values of one rebate entry, mid, fee and title, as nullable wrappers and a
 * string, so any field that was never set reads as null.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;

public class MallFullRebateModel implements Serializable {
    private Long mid;
    private Long fee;
    private String title;

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Long getFee() {
        return fee;
    }

    public void setFee(Long fee) {
        this.fee = fee;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
