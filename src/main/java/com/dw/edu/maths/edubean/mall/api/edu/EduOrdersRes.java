/*
 * Carries order results on top of CommonRes: total amounts, cancel reasons, an order tip, rebate
 * and coupon data, supported payment methods, an errorGoodss list of goods, and the orders
 * themselves as EduOrder entries. Every field is public with plain accessors that store and return
 * references as given, with no copying or validation, so a caller that changes a list obtained
 * from a getter changes this response.
 */
package com.dw.edu.maths.edubean.mall.api.edu;

import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.mall.api.MallCouponData;
import com.dw.edu.maths.edubean.mall.api.MallCouponItem;
import com.dw.edu.maths.edubean.mall.api.MallFullRebateData;
import com.dw.edu.maths.edubean.mall.api.MallFullRebateItem;
import com.dw.edu.maths.edubean.mall.api.MallGoods;
import com.dw.edu.maths.edubean.mall.api.MallOrderTip;
import com.dw.edu.maths.edubean.mall.api.MallTradePayInfo;

import java.util.ArrayList;
import java.util.List;

public class EduOrdersRes extends CommonRes{
	public Long amount; //实付款金额
	public List<String> cancelReasons; //取消订单原因
	/**
	 * Spelled postfee, unlike EduOrder's postFee, so its accessors are getPostfee and setPostfee.
	 */
	public Long postfee;
	public Long discount;
	public Long payment;
	public MallOrderTip orderTip; // 下单提示
	public Long rebate;
	public MallFullRebateData rebateData;
	public List<MallFullRebateItem> rebateItems;
	public List<MallTradePayInfo> supportedPayInfos;  // 支持的支付方式

	/**
	 * Declared as ArrayList rather than List, so its setter accepts only an ArrayList and a caller
	 * holding another List implementation must copy into one first.
	 */
	public ArrayList<MallGoods> errorGoodss;
	public List<MallCouponItem> couponItems;
	public MallCouponData coupon;
	/**
	 * Also typed as ArrayList, with the same constraint on setList; its entries are full EduOrder
	 * objects whose status labels are derived by EduOrder itself.
	 */
	public ArrayList<EduOrder> list;
	public ArrayList<EduOrder> getList() {
		return list;
	}
	public void setList(ArrayList<EduOrder> list) {
		this.list = list;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}
	
	public Long getAmount() {
		return amount;
	}
	
	public void setPostfee(Long postfee) {
		this.postfee = postfee;
	}
	
	public Long getPostfee() {
		return postfee;
	}
	
	public void setDiscount(Long discount) {
		this.discount = discount;
	}
	
	public Long getDiscount() {
		return discount;
	}
	
	public void setPayment(Long payment) {
		this.payment = payment;
	}
	
	public Long getPayment() {
		return payment;
	}

	public ArrayList<MallGoods> getErrorGoodss() {
		return errorGoodss;
	}

	public void setErrorGoodss(ArrayList<MallGoods> errorGoodss) {
		this.errorGoodss = errorGoodss;
	}

	public void setCoupon(MallCouponData coupon) {
		this.coupon = coupon;
	}

	public MallCouponData getCoupon() {
		return coupon;
	}

	public void setCouponItems(List<MallCouponItem> couponItems) {
		this.couponItems = couponItems;
	}

	public List<MallCouponItem> getCouponItems() {
		return couponItems;
	}

	public Long getRebate() {
		return rebate;
	}
	public void setRebate(Long rebate) {
		this.rebate = rebate;
	}
	public void setRebateData(MallFullRebateData rebateData) {
		this.rebateData = rebateData;
	}
	
	public MallFullRebateData getRebateData() {
		return rebateData;
	}

	public List<MallFullRebateItem> getRebateItems() {
		return rebateItems;
	}

	public void setRebateItems(List<MallFullRebateItem> rebateItems) {
		this.rebateItems = rebateItems;
	}

	public List<MallTradePayInfo> getSupportedPayInfos() {
		return supportedPayInfos;
	}

	public void setSupportedPayInfos(List<MallTradePayInfo> supportedPayInfos) {
		this.supportedPayInfos = supportedPayInfos;
	}

	public List<String> getCancelReasons() {
		return cancelReasons;
	}

	public void setCancelReasons(List<String> cancelReasons) {
		this.cancelReasons = cancelReasons;
	}

	public MallOrderTip getOrderTip() {
		return orderTip;
	}

	public void setOrderTip(MallOrderTip orderTip) {
		this.orderTip = orderTip;
	}
	
}
