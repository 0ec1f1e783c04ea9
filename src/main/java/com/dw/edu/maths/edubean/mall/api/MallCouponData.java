/*
 * Serializable holder for one coupon record: several identifier fields, a discount amount, two
 * timestamps and the nested MallCouponModel that describes the coupon. Every accessor reads or
 * writes its field directly and checks nothing, so a field that was never set reads back as null.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;
import java.util.Date;

public class MallCouponData implements Serializable {
    private Long id;

    private Long gid;

    private Long cpid;

    private Long oid;

    private Long mid;

    private Long discount;

    /**
     * Date is mutable and the setters keep the caller's object, so changing that Date afterwards
     * also changes addTime or payTime here.
     */
    private Date addTime;

    private Date payTime;

    /**
     * Written along with this object during serialization; this works because MallCouponModel is
     * Serializable too.
     */
    private MallCouponModel model;

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setCpid(Long cpid) {
        this.cpid = cpid;
    }

    public Long getCpid() {
        return cpid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public Long getOid() {
        return oid;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setModel(MallCouponModel model) {
        this.model = model;
    }

    public MallCouponModel getModel() {
        return model;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Long getMid() {
        return mid;
    }

    public void setDiscount(Long discount) {
        this.discount = discount;
    }

    public Long getDiscount() {
        return discount;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public Date getPayTime() {
        return payTime;
    }

}
