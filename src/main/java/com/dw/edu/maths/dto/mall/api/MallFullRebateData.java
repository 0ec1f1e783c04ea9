/*
 * Serializable full-rebate entry of mid, title and a rebate amount, filled through setters, the
 * three-value constructor, or copied from a MallFullRebateModel.
 */
package com.dw.edu.maths.dto.mall.api;

import java.io.Serializable;

public class MallFullRebateData  implements Serializable {
    /**
     * This constructor has to be declared because declaring the other constructors removes Java's
     * implicit no-argument one; it leaves all three fields null.
     */
    public MallFullRebateData(){

    }

    public MallFullRebateData(Long mid, Long rebate, String title) {
        this.mid = mid;
        this.rebate = rebate;
        this.title = title;
    }

    /**
     * Maps the model's fee onto rebate and copies mid and title; a null model throws
     * NullPointerException at the first getter call.
     */
    public MallFullRebateData(MallFullRebateModel model) {
        this.mid = model.getMid();
        this.rebate = model.getFee();
        this.title = model.getTitle();
    }

    /**
     * 分馆ID
     */
    public Long mid;

    /**
     * 满返优惠券title
     */
    public String title;


    /**
     * 满返
     */
    public Long rebate;

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Long getRebate() {
        return rebate;
    }

    public void setRebate(Long rebate) {
        this.rebate = rebate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
