/*
 * Serializable record linking a coupon to goods, its configuration, an order and mid, with the
 * processed MallCouponModel nested inside plus a discount and two timestamps. Every field is
 * public and each getter or setter only reads or writes its own field, so no value is checked or
 * defaulted here. Because MallCouponModel is itself Serializable, serializing this object carries
 * the nested model along.
 */
package com.dw.edu.maths.dto.mall.api;

import java.io.Serializable;
import java.util.Date;

public class MallCouponData implements Serializable {
    public Long id;
    /**
     * 商品id
     */
    public Long gid;

    /**
     * 优惠券配置id
     */
    public Long cpid;

    /**
     * 订单id
     */
    public Long oid;

    /**
     * 处理后的优惠券配置信息
     */
    public MallCouponModel model;

    /**
     * 分馆ID
     */
    public Long mid;

    /**
     * Nullable Long with no default: unlike MallCouponModel.getCondition, getDiscount returns null
     * when it is unset.
     */
    public Long discount;

    public Date payTime;

    /**
     * 添加时间
     */
    public Date addTime;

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
