/*
 * Order-line bean for one purchased item. It extends BaseObject and gathers identifiers, the
 * nested MallItemData, MallItemModel and MallSeller objects, quantities, status codes, buyer and
 * seller texts, and Long amounts such as price, discount, rebate, payment, post fee and settlement
 * amount. Every accessor is a direct field read or write, so no total is computed here; whoever
 * fills the object decides how the amounts relate. All numbers are boxed and start out null.
 */
package com.dw.edu.maths.edubean.mall.api;

import com.dw.edu.maths.edubean.base.BaseObject;

import java.util.Date;

public class MallGoods extends BaseObject {

	/**
	 * Used only by Java serialization to match stored instances to this class; changing it makes
	 * previously serialized MallGoods objects fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -5368988385277311568L;
	/**
	 * status, itemStatus, afterSaleStatus, expStatus and commented are separate Integer codes
	 * whose meanings this class does not define.
	 */
	private Integer status;

	private Long gid;

	private Long oid;

	/**
	 * item and model are held by reference; the setters do not copy them, so later changes to the
	 * passed objects show through this order line.
	 */
	private MallItemData item;

	private MallItemModel model;

	private Integer checked;

	private String tag;

	private Long uid;

	/**
	 * item title.
	 */
	private String title;

	/**
	 * order quantity.
	 */
	private Integer num;

	/**
	 * propSet and customData are kept as raw strings; this class neither parses nor checks their
	 * content.
	 */
	private String propSet;

	private Date createTime;
	private Date endTime;
	private String buyerMessage;
	private String remark;
	/**
	 * desc, remark and buyerMessage are separate free-text fields with no length or content checks
	 * here.
	 */
	private String desc;

	private String url;

	private Long numIId;

	private Long modelId;

	private String customData;

	/**
	 * price and amount are independent: setting num or price updates neither amount, payment nor
	 * settlementAmount.
	 */
	private Long price;

	private Long amount;

	/**
	 * seller is a nested MallSeller, also held by reference.
	 */
	private MallSeller seller;

	private Integer commented;

	private Integer itemStatus;

	private Integer quantity;

	private Integer custom;

	private String sku;

	/**
	 * The amount fields below, like every other number here, are null until set, so unboxing an
	 * unset one, for example long p = goods.getPayment(), throws NullPointerException.
	 */
	private String outIId;
	/**
     * 商品优惠
     */
    private Long discount;
    /**
     * 商品返现
     */
    private Long rebate;
    /**
     * 支付总额
     */
    private Long payment;
    /**
     * 售后状态
     */
    private Integer afterSaleStatus;
    /**
     * 代采购
     */
    private Long purchase;
    /**
     * 邮费
     */
    private Long postFee;
    /**
     * 是否允许评论
     */
    private Boolean allowComment;
    /**
     * 结算金额
     */
    private Long settlementAmount;
    /**
     * 快递状态
     */
	private Integer expStatus;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public MallItemData getItem() {
		return item;
	}

	public void setItem(MallItemData item) {
		this.item = item;
	}

	public MallItemModel getModel() {
		return model;
	}

	public void setModel(MallItemModel model) {
		this.model = model;
	}

	public Integer getChecked() {
		return checked;
	}

	public void setChecked(Integer checked) {
		this.checked = checked;
	}

	public void setGid(Long gid) {
		this.gid = gid;
	}

	public Long getGid() {
		return gid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Long getUid() {
		return uid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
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

	public void setPropSet(String propSet) {
		this.propSet = propSet;
	}

	public String getPropSet() {
		return propSet;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setBuyerMessage(String buyerMessage) {
		this.buyerMessage = buyerMessage;
	}

	public String getBuyerMessage() {
		return buyerMessage;
	}

	public void setSeller(MallSeller seller) {
		this.seller = seller;
	}

	public MallSeller getSeller() {
		return seller;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setNumIId(Long numIId) {
		this.numIId = numIId;
	}

	public Long getNumIId() {
		return numIId;
	}

	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}

	public Long getModelId() {
		return modelId;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}

	public String getCustomData() {
		return customData;
	}

	public Long getPrice() {
		return price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public Long getAmount() {
		return amount;
	}

	public Integer getCommented() {
		return commented;
	}

	public void setCommented(Integer commented) {
		this.commented = commented;
	}

	public Integer getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(Integer limitCount) {
		this.limitCount = limitCount;
	}

	public Integer getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(Integer itemStatus) {
		this.itemStatus = itemStatus;
	}

	/**
	 * limitCount sits here among the methods rather than with the other fields, and it has its own
	 * getter and setter like the rest.
	 */
	private Integer limitCount;

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getCustom() {
		return custom;
	}

	public void setCustom(Integer custom) {
		this.custom = custom;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getOutIId() {
		return outIId;
	}

	public void setOutIId(String outIId) {
		this.outIId = outIId;
	}

	public Long getDiscount() {
		return discount;
	}

	public void setDiscount(Long discount) {
		this.discount = discount;
	}

	public Long getRebate() {
		return rebate;
	}

	public void setRebate(Long rebate) {
		this.rebate = rebate;
	}

	public Long getPayment() {
		return payment;
	}

	public void setPayment(Long payment) {
		this.payment = payment;
	}

	public Integer getAfterSaleStatus() {
		return afterSaleStatus;
	}

	public void setAfterSaleStatus(Integer afterSaleStatus) {
		this.afterSaleStatus = afterSaleStatus;
	}

	public Long getPurchase() {
		return purchase;
	}

	public void setPurchase(Long purchase) {
		this.purchase = purchase;
	}

	public Long getPostFee() {
		return postFee;
	}

	public void setPostFee(Long postFee) {
		this.postFee = postFee;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Returns the Boolean itself, so an unset value is null rather than false, and writing if
	 * (goods.getAllowComment()) throws NullPointerException in that case.
	 */
	public Boolean getAllowComment() {
		return allowComment;
	}

	public void setAllowComment(Boolean allowComment) {
		this.allowComment = allowComment;
	}

	public Long getSettlementAmount() {
		return settlementAmount;
	}

	public void setSettlementAmount(Long settlementAmount) {
		this.settlementAmount = settlementAmount;
	}

	public Integer getExpStatus() {
		return expStatus;
	}

	public void setExpStatus(Integer expStatus) {
		this.expStatus = expStatus;
	}

}
