/*
 * Models one mall order as public fields plus getters and setters, covering buyer and seller,
 * goods, money amounts, coupons, rebates, payment, shipping, tracking and invoice data. Almost
 * every accessor simply stores or returns the field; the exception is getStatusText, which, when
 * no text has been set, derives a display label from status and, for statuses 10, 5 and 2, also
 * from reject through two private helpers. Because the fields are public, code that writes status
 * or reject directly also changes the derived label. The class is Cloneable and exposes clone
 * publicly.
 */
package com.dw.edu.maths.edubean.mall.api.edu;

import com.dw.edu.maths.edubean.base.BaseObject;
import com.dw.edu.maths.edubean.mall.api.Location;
import com.dw.edu.maths.edubean.mall.api.MallCouponData;
import com.dw.edu.maths.edubean.mall.api.MallCouponItem;
import com.dw.edu.maths.edubean.mall.api.MallFullRebateData;
import com.dw.edu.maths.edubean.mall.api.MallFullRebateModel;
import com.dw.edu.maths.edubean.mall.api.MallGoods;
import com.dw.edu.maths.edubean.mall.api.MallOrderDetailExpressInfo;
import com.dw.edu.maths.edubean.mall.api.MallSeller;
import com.dw.edu.maths.edubean.mall.api.MallTradePayInfo;
import com.dw.edu.maths.edubean.mall.api.sale.InvoiceStatusInfo;

import java.util.Date;
import java.util.List;

public class EduOrder extends BaseObject  implements Cloneable{
	public Long oid;
	public Long uid;
	/**
	 * Secondary code read only by the status-text logic; for statuses 10, 5 and 2 a null or 0
	 * value keeps that status's base label.
	 */
	public Integer reject;
	public Integer status; //0:待付款 1:待发货 2:已发货 5:交易完成 6:交易关闭 7:退款中 10:交易关闭、退款中或退款成功
	/**
	 * An explicitly set value always wins over the derived label; setting it back to null turns
	 * derivation on again.
	 */
	public String statusText;
	public Integer num;
	public Date createTime;
	public Date updateTime;
	public Date endTime;
	public List<MallGoods> goodsList;
	public MallSeller seller; //卖家信息
	public Location receiver; //收货人信息
	public Long discount;
	public Long postFee;
	public Long amount;
	public Long payment;
	public Long rebate;		//返点
	public MallFullRebateData rebateData;
	public List<MallCouponItem> couponItems;
	public MallCouponData coupon;            //优惠券信息
	public String logisticsCompany; // 快递公司id
	public String invoiceNo;  //快递单号
	public String outTradeNo;
	public String remark;
	public List<MallTradePayInfo> supportedPayInfos;  // 支持的支付方式
	public Integer payType;  // 支付方式
	public Date payTime;
	public Date expressTime;
	public Long goodsDeals; //实际成交金额
	public String imUrl;
	public String epcnCode;//SN码
	public Integer source;
	//子母卡信息
	public Long sid;
	public Integer trackStatus;//跟踪信息
	public String orderTips;
	public MallOrderDetailExpressInfo orderDetailExpressInfo;// 跟踪信息
	public InvoiceStatusInfo invoiceStatusInfo;//开票信息
	public Date confirmTime;
	public MallFullRebateModel rebateModel;//满赠信息
	
	public MallFullRebateModel getRebateModel() {
		return rebateModel;
	}

	public void setRebateModel(MallFullRebateModel rebateModel) {
		this.rebateModel = rebateModel;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}
	
	public Long getOid() {
		return oid;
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

    public void setNum(Integer num) {
		this.num = num;
	}
	
	public Integer getNum() {
		return num;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	
	public Date getCreateTime() {
		return createTime;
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
	
	public void setGoodsList(List<MallGoods> goodsList) {
		this.goodsList = goodsList;
	}
	
	public List<MallGoods> getGoodsList() {
		return goodsList;
	}
	
	public void setSeller(MallSeller seller) {
		this.seller = seller;
	}
	
	public MallSeller getSeller() {
		return seller;
	}
	
	public void setReceiver(Location receiver) {
		this.receiver = receiver;
	}
	
	public Location getReceiver() {
		return receiver;
	}

	public void setDiscount(Long discount) {
		this.discount = discount;
	}
	
	public Long getDiscount() {
		return discount;
	}
	

    public void setPostFee(Long postFee) {
        this.postFee = postFee;
    }

    public Long getPostFee() {
        return postFee;
    }

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
	
	public String getOutTradeNo() {
		return outTradeNo;
	}
	
	public void setLogisticsCompany(String logisticsCompany) {
		this.logisticsCompany = logisticsCompany;
	}
	
	public String getLogisticsCompany() {
		return logisticsCompany;
	}
	
	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}
	
	public String getInvoiceNo() {
		return invoiceNo;
	}

	public void setCouponItems(List<MallCouponItem> couponItems) {
		this.couponItems = couponItems;
	}

	public List<MallCouponItem> getCouponItems() {
		return couponItems;
	}

	public void setCoupon(MallCouponData coupon) {
		this.coupon = coupon;
	}

	public MallCouponData getCoupon() {
		return coupon;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public Long getAmount() {
		return amount;
	}

	public void setPayment(Long payment) {
		this.payment = payment;
	}
	
	public Long getPayment() {
		return payment;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public void setReject(Integer reject) {
		this.reject = reject;
	}

	public Integer getReject() {
		return reject;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	
	/**
	 * Returns the stored text when present; otherwise maps status to a label, for example status
	 * 10 with reject 500 gives 退款中, status 10 with reject 600 gives 退款成功, and status 2 with reject
	 * 200 gives 待收货. Status values with no case, such as 3, and a null status fall through and
	 * return the null stored text.
	 */
	public String getStatusText() {
		// The null check on status is needed because switching on a null Integer unboxes it and
		// throws NullPointerException.
		if(statusText == null && status != null) {
			switch (status) {
			case 10:
				// Checked before the inner switch for the same unboxing reason; a null reject on
				// status 10 is treated as a closed trade.
				if(reject == null) {
					return "交易关闭";
				}
				// Only 400, 500 and 600 change the status-10 label; any other code, including 100,
				// 200, 300 and 0, falls to the default closed label.
				switch (reject) {
				case 400:
				case 500:
					return "退款中";
				case 600:
					return "退款成功";
				default:
					return "交易关闭";
				}
			case 7:
				return "退款中";
			case 6:
				return "交易关闭";
			case 5:
				// Completed orders pass through the return overlay, so reject 600 turns 交易完成 into
				// 退货成功.
				return rejectGoodsFinish("交易完成");
			case 2:
				// Shipped orders pass through the return overlay, so reject 100 turns 已发货 into
				// 退货申请中.
				return rejectGoods("已发货");
			case 1:
				return "待发货";
			case 0:
				return "待付款";
			}
		}
		// Reached when statusText was set, when status is null, or when status matched no case.
		return statusText;
	}

	/**
	 * Overlays return progress on a shipped order's label: 100, 300 and 400 give 退货申请中, 200 and
	 * 500 give 待收货, 600 gives 退货成功, and null, 0 or any other code returns the label passed in
	 * unchanged.
	 */
	private String rejectGoods(String currStatusText){
		if(reject==null||reject==0){
			return currStatusText;
		}
		switch (reject){
			case 100:{
				return "退货申请中";
			}case 200:{
				return "待收货";
			}case 600:{
				return "退货成功";
			}case 300:{
				return "退货申请中";
			}case 400:{
				return "退货申请中";
			}case 500:{
				return "待收货";
			}
		}
		return currStatusText;
	}
	/**
	 * Uses the same code groups as rejectGoods, except that 200 and 500 return 交易完成, which matches
	 * the only label getStatusText passes in; null, 0 and unlisted codes return the passed label.
	 */
	private String rejectGoodsFinish(String currStatusText){
		if(reject==null||reject==0){
			return currStatusText;
		}
		switch (reject){
			case 100:{
				return "退货申请中";
			}case 200:{
				return "交易完成";
			}case 600:{
				return "退货成功";
			}case 300:{
				return "退货申请中";
			}case 400:{
				return "退货申请中";
			}case 500:{
				return "交易完成";
			}
		}
		return currStatusText;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public List<MallTradePayInfo> getSupportedPayInfos() {
		return supportedPayInfos;
	}

	public void setSupportedPayInfos(List<MallTradePayInfo> supportedPayInfos) {
		this.supportedPayInfos = supportedPayInfos;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

    public Date getPayTime() {
        return payTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

	public Date getExpressTime() {
		return expressTime;
	}

	public void setExpressTime(Date expressTime) {
		this.expressTime = expressTime;
	}

	public Long getGoodsDeals() {
        return goodsDeals;
    }

    public void setGoodsDeals(Long goodsDeals) {
        this.goodsDeals = goodsDeals;
    }

    public String getImUrl() {
        return imUrl;
    }
    public void setImUrl(String imUrl) {
        this.imUrl = imUrl;
    }

    public String getEpcnCode() {
        return epcnCode;
    }

    public void setEpcnCode(String epcnCode) {
        this.epcnCode = epcnCode;
    }

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	public Long getSid() {
		return sid;
	}

	public void setSid(Long sid) {
		this.sid = sid;
	}

	public Integer getTrackStatus() {
		return trackStatus;
	}

	public void setTrackStatus(Integer trackStatus) {
		this.trackStatus = trackStatus;
	}

	public String getOrderTips() {
		return orderTips;
	}

	public void setOrderTips(String orderTips) {
		this.orderTips = orderTips;
	}

	public MallOrderDetailExpressInfo getOrderDetailExpressInfo() {
		return orderDetailExpressInfo;
	}

	public void setOrderDetailExpressInfo(MallOrderDetailExpressInfo orderDetailExpressInfo) {
		this.orderDetailExpressInfo = orderDetailExpressInfo;
	}

	public InvoiceStatusInfo getInvoiceStatusInfo() {
		return invoiceStatusInfo;
	}

	public void setInvoiceStatusInfo(InvoiceStatusInfo invoiceStatusInfo) {
		this.invoiceStatusInfo = invoiceStatusInfo;
	}

	public Date getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(Date confirmTime) {
		this.confirmTime = confirmTime;
	}

}
