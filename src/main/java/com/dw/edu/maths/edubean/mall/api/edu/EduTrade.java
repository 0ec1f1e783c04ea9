/*
 * Holds one trade's ids, status, timestamps, money totals, coupon and rebate data, and its orders.
 * Every setter only assigns its argument and every getter returns the stored field, so nothing is
 * checked or derived. Fields are also public, so code can write them directly and skip the setters
 * with the same effect. No call order is required, and unset fields stay null.
 */
package com.dw.edu.maths.edubean.mall.api.edu;

import com.dw.edu.maths.edubean.base.BaseObject;
import com.dw.edu.maths.edubean.mall.api.MallCouponData;
import com.dw.edu.maths.edubean.mall.api.MallFullRebateData;

import java.util.Date;
import java.util.List;

/**
 * One payment transaction grouping the orders in orders. Its status uses its own codes, unrelated
 * to EduOrder.status.
 */
public class EduTrade extends BaseObject{
	public Long tid;
	public Long uid;
	/**
	 * Boxed Integer, so it reads null until set, and unboxing it into an int without a null check
	 * throws NullPointerException.
	 */
	public Integer status; //1:付款前  2:付款后
	public Date createTime;
	public Date payTime;
	public Date updateTime;
	public Date endTime;
	/**
	 * The money fields from here down are Long and null until set, so any sum or comparison over
	 * them must check for null first.
	 */
	public Long amount;
	public Long discount;
	/**
	 * Spelled postfee here but postFee on EduOrder.
	 */
	public Long postfee;
	public Integer payType;
	public Long payment;
	public Long rebate; //满赠
	public MallFullRebateData rebateData; //满赠
	public MallCouponData coupon;            //优惠券信息
	/**
	 * May be null or empty. No setter recomputes amount, discount, postfee or payment from these
	 * orders, so whoever fills them must keep the totals in step.
	 */
	public List<EduOrder> orders;
	/**
	 * Read together with payType, yet nothing here checks that payType matches when this is set or
	 * read.
	 */
	public String payExtraInfo; //支付方式为30时的附加信息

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
	 * Stores the caller's list itself, so later changes the caller makes to that list show through
	 * getOrders.
	 */
	public void setOrders(List<EduOrder> orders) {
		this.orders = orders;
	}
	
	public List<EduOrder> getOrders() {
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

	public Integer getPayType() { return payType; }

	public void setPayType(Integer payType) { this.payType = payType; }

	public String getPayExtraInfo() { return payExtraInfo; }

	public void setPayExtraInfo(String payExtraInfo) { this.payExtraInfo = payExtraInfo; }
}
