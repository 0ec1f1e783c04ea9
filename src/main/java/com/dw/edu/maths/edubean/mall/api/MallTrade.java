/*
 * Describes a trade that groups a list of MallOrder entries for a user with trade-level status,
 * timestamps and totals such as payment, amount, discount, postage, rebate and coupon. Every field
 * is a public nullable reference with a plain getter and setter. Nothing in the class computes the
 * totals from the orders or checks them against the orders, so whoever fills it must keep them
 * consistent.
 */
package com.dw.edu.maths.edubean.mall.api;

import com.dw.edu.maths.edubean.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * 交易订单
 *
 */
public class MallTrade extends BaseObject {

    //交易订单唯一id
    public Long tid;

    //用户id
    public Long uid;

    //交易状态
    public Integer status;

    //付款总金额
    public Long payment;

    // 返利金额
    public Long rebate;
    //订单 + 返利信息model
    public MallFullRebateData rebateData;

    //订单list
    public List<MallOrder> orders;

    // 交易创建时间
    public Date createTime;

    // 交易支付时间
    public Date payTime;

    // 交易更新时间
    public Date updateTime;

    // 交易关闭时间
    public Date endTime;

    // 商品总金额
    public Long amount;

    // 折扣总金额
    public Long discount;

    // 总邮费
    public Long postfee;

    // 总优惠券优惠
    public MallCouponData coupon;

    /**
     * @see MallOrder#payType
     */
    public Integer payType;

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public Long getTid() {
        return tid;
    }


    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getUid() {
        return uid;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public void setPayment(Long payment) {
        this.payment = payment;
    }

    public Long getPayment() {
        return payment;
    }

    /**
     * Stores the given list by reference, so later changes to that list show through getOrders.
     */
    public void setOrders(List<MallOrder> orders) {
        this.orders = orders;
    }

    public List<MallOrder> getOrders() {
        return orders;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public Date getPayTime() {
        return payTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getAmount() {
        return amount;
    }

    public void setDiscount(Long discount) {
        this.discount = discount;
    }

    public Long getDiscount() {
        return discount;
    }

    /**
     * The bean property is named postfee here, while MallOrder uses postFee, so property-based
     * mappers expose the two under different names.
     */
    public void setPostfee(Long postfee) {
        this.postfee = postfee;
    }

    public Long getPostfee() {
        return postfee;
    }

    public void setCoupon(MallCouponData coupon) {
        this.coupon = coupon;
    }

    public MallCouponData getCoupon() {
        return coupon;
    }

    public Long getRebate() {
        return rebate;
    }

    public void setRebate(Long rebate) {
        this.rebate = rebate;
    }

    public MallFullRebateData getRebateData() {
        return rebateData;
    }

    public void setRebateData(MallFullRebateData rebateData) {
        this.rebateData = rebateData;
    }

    /**
     * Nothing here checks the value against the codes used by MallOrder.payType; it is passed
     * through as set.
     */
    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }
}
