/*
 * Holds one mall order for order lists: ids, status and reject codes, counts, timestamps, money
 * amounts as Long values, goods, seller, receiver, coupon, rebate and payment details, each a
 * public field with a plain getter and setter. The one derived value is the status text:
 * getStatusText maps the numeric status, and for some statuses the reject code, to a display
 * string through rejectGoods and rejectGoodsFinish, unless a text was set explicitly. needAddress
 * starts as true and containRealia as false, while every other field starts null. clone delegates
 * to super.clone.
 */
package com.dw.edu.maths.edubean.mall.api;

import com.dw.edu.maths.edubean.base.BaseObject;
import com.dw.edu.maths.edubean.mall.api.sale.InvoiceStatusInfo;
import com.dw.edu.maths.edubean.mall.api.sale.SaleCartAddOnTip;
import com.dw.edu.maths.edubean.mall.api.sale.SaleCartBarTip;

import java.util.Date;
import java.util.List;

/**
 * 订单对象(订单list使用)
 *
 */
public class MallOrder extends BaseObject implements Cloneable {

    // 订单唯一id
    public Long oid;

    // 用户id
    public Long uid;

    // 订单状态
    public Integer status;

    // 退货状态
    public Integer reject;

    // 订单商品数量
    public Integer num;

    // 创建时间,下单时间
    public Date createTime;

    // 更新时间
    public Date updateTime;

    // 结束时间
    public Date endTime;

    // 订单商品list
    public List<MallGoods> goodsList;

    // 订单商家信息
    public MallSeller seller;

    // 收货地址
    public com.dw.edu.maths.edubean.mall.api.Location receiver;

    // 优惠金额
    public Long discount;

    // 运费
    public Long postFee;

    // 外部交易号
    public String outTradeNo;

    // 物流公司名称
    public String logisticsCompany;

    // 发票编号，如果没有就为null
    public String invoiceNo;

    // 优惠券列表，没有为null
    public List<MallCouponItem> couponItems;

    // 优惠券优惠金额，没有为null
    public MallCouponData coupon;

    // 订单总金额
    public Long amount;

    // 需要支付的金额
    public Long payment;

    // 实名认证信息
    public MallIDCardData idcard;

    // 备注
    public String remark;

    // 友币支付金额
    public Long tonzeAmount;

    // 未生效支付金额
    public Long inactiveAmount;

    // 返利金额
    public Long rebate;

    // 返利信息
    public MallFullRebateData rebateData;

    /**
     * Kept alongside rebateData with its own accessors near the top of the class; nothing here
     * derives one from the other.
     */
    public MallFullRebateModel rebateModel;
    //订单状态文案
    public String statusText;

    //支持的支付方式
    public List<MallTradePayInfo> supportedPayInfos;

    //支付方式
    public Integer payType;

    public Date payTime;

    //交易完成时间
    public Date confirmTime;


    public MallOrderDetailExpressInfo orderDetailExpressInfo;

    //是否需要地址
    public Boolean needAddress = true;

    //是否包含实物商品
    public Boolean containRealia = false;

    public Long goodsDeals;

    //上课状态
    public  Integer trackStatus;

    public  String imUrl;

    public Long sid;

    public Integer source;

    //订单状态提示
    public String orderTips;

    public Date expressTime;

    public String epcnCode;

    /**
     * Typed SaleCartBarTip, while addOnBarTip below is typed SaleCartAddOnTip, so go by the
     * declared types rather than the names when filling them.
     */
    public SaleCartBarTip addOnTip;

    public SaleCartAddOnTip addOnBarTip;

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

    public void setReceiver(com.dw.edu.maths.edubean.mall.api.Location receiver) {
        this.receiver = receiver;
    }

    public com.dw.edu.maths.edubean.mall.api.Location getReceiver() {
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

    public MallIDCardData getIdcard() {
        return idcard;
    }

    public void setIdcard(MallIDCardData idcard) {
        this.idcard = idcard;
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

    public Long getTonzeAmount() {
        return tonzeAmount;
    }

    public void setTonzeAmount(Long tonzeAmount) {
        this.tonzeAmount = tonzeAmount;
    }

    public Long getInactiveAmount() {
        return inactiveAmount;
    }

    public void setInactiveAmount(Long inactiveAmount) {
        this.inactiveAmount = inactiveAmount;
    }

    /**
     * Changing reject changes the text that getStatusText derives for statuses 2, 5 and 10 when no
     * explicit text is set.
     */
    public void setReject(Integer reject) {
        this.reject = reject;
    }

    public Integer getReject() {
        return reject;
    }

    /**
     * A non-null text set here is returned by getStatusText as is, bypassing the status mapping;
     * setting null brings back the derived text.
     */
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * Returns the stored statusText when one was set or when status is null; otherwise it derives
     * a text from status without storing it, so each call recomputes it. Statuses 0, 1, 6 and 7
     * map to fixed texts. Statuses 2 and 5 pass a default text to rejectGoods and
     * rejectGoodsFinish so that a reject code can replace it, and status 10 reads reject directly.
     * Any other status, such as 3, falls out of the switch and returns the null statusText.
     */
    public String getStatusText() {
        if (statusText == null && status != null) {
            switch (status) {
                case 0:
                    return "待付款";
                case 1:
                    return "待发货";
                case 2:
                    return rejectGoods("已发货");
                case 5:
                    return rejectGoodsFinish("交易完成");
                case 6:
                    return "交易关闭";
                case 7:
                    return "退款中";
                // Status 10 is resolved by reject alone: null or an unlisted code gives the closed
                // text, 400 and 500 the refunding text, and 600 the refund-success text, so status
                // 10 with reject 500 returns 退款中.
                case 10:
                    if (reject == null) {
                        return "交易关闭";
                    }
                    switch (reject) {
                        case 400:
                        case 500:
                            return "退款中";
                        case 600:
                            return "退款成功";
                        default:
                            return "交易关闭";
                    }
            }
        }
        return statusText;
    }

    /**
     * Picks the text for status 2 from the reject code. Null or 0 keeps the prefix; 100, 300 and
     * 400 give the return-applying text; 200 and 500 give the awaiting-receipt text; 600 gives the
     * return-success text; any other code falls through to the prefix. Example: reject 200 yields
     * 待收货, while reject 700 yields 已发货.
     */
    private String rejectGoods(String prefix) {
        //增加退货类型的字段展示
        if (reject == null || reject == 0) {
            return prefix;
        }
        switch (this.reject) {
            case 100:
                return "退货申请中";
            case 200:
                return "待收货";
            case 300:
            case 400:
                return "退货申请中";
            case 500:
                return "待收货";
            case 600:
                return "退货成功";
        }
        return prefix;
    }

    /**
     * Same mapping for status 5, except that 200 and 500 keep the completed text instead of the
     * awaiting-receipt text. So reject 300 yields 退货申请中, and reject 500 yields 交易完成.
     */
    private String rejectGoodsFinish(String prefix) {
        //增加退货类型的字段展示
        if (reject == null || reject == 0) {
            return prefix;
        }
        switch (this.reject) {
            case 100:
                return "退货申请中";
            case 200:
                return "交易完成";
            case 300:
            case 400:
                return "退货申请中";
            case 500:
                return "交易完成";
            case 600:
                return "退货成功";
        }
        return prefix;
    }

    /**
     * Widens clone to public; because the class implements Cloneable, the call does not throw
     * unless a superclass override does. If BaseObject does not override it, Object.clone copies
     * field values only, so the copy shares goodsList, seller, coupon and the other nested objects
     * with the original, and changing one of them in place affects both.
     */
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

    public Boolean getNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(Boolean needAddress) {
        this.needAddress = needAddress;
    }

    public Boolean getContainRealia() {
        return containRealia;
    }

    public void setContainRealia(Boolean containRealia) {
        this.containRealia = containRealia;
    }

    public SaleCartBarTip getAddOnTip() {
        return addOnTip;
    }

    public void setAddOnTip(SaleCartBarTip addOnTip) {
        this.addOnTip = addOnTip;
    }

    public SaleCartAddOnTip getAddOnBarTip() {
        return addOnBarTip;
    }

    public void setAddOnBarTip(SaleCartAddOnTip addOnBarTip) {
        this.addOnBarTip = addOnBarTip;
    }

    public InvoiceStatusInfo invoiceStatusInfo;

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
