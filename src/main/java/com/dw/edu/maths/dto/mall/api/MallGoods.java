/*
 * Flat carrier for one goods entry, extending BaseObject: identifiers, the nested MallItemData,
 * MallItemModel and MallSeller, status and count codes, texts, and a group of Long money fields.
 * Every field is public and each getter and setter only reads or writes its own field, so the
 * object computes nothing. Values such as payment or settlementAmount are whatever the filling
 * code stored, not derived here from price, num or discount.
 */
package com.dw.edu.maths.dto.mall.api;

import com.dw.edu.maths.dto.base.BaseObject;

import java.util.Date;

public class MallGoods extends BaseObject {
    /**
     * An explicit serialVersionUID makes Java serialization use this fixed value instead of one
     * computed from the class shape, so adding a field does not by itself change it. Changing this
     * number makes data written with the old value fail to deserialize.
     */
    public static final long serialVersionUID = -5368988385277311568L;

    // 标签
    public String tag;
    // 订单id
    public Long oid;
    // 商品信息
    public MallItemData item;
    /**
     * item and model are separate references and either can be null on its own. Setting model does
     * not update modelId, nor the reverse.
     */
    public MallItemModel model;
    /**
     * 商品id
     */
    public Long gid;
    public Long uid;
    public String title;
    public Integer status;
    public Integer num;
    public String propSet;
    public Date createTime;
    public Date endTime;
    public String buyerMessage;
    public MallSeller seller;
    public String url;
    public Long numIId;
    public Long modelId;
    public String customData;
    /**
     * amount, price and the other Long money fields below (discount, rebate, payment, purchase,
     * postFee, settlementAmount) carry no unit or scale in this class and are stored
     * independently, so keeping them consistent is up to the code that sets them.
     */
    public Long amount;
    public Long price;

    /**
     * commented is an Integer code while allowComment below is a Boolean; they are separate fields
     * and neither setter updates the other.
     */
    public Integer commented;
    public Integer limitCount;

    /**
     * itemStatus sits apart from status above; each has its own setter and neither is derived from
     * the other.
     */
    public Integer itemStatus;
    /**
     * quantity, num and limitCount are independent nullable Integers, and no setter compares one
     * against another.
     */
    public Integer quantity;
    public Integer checked;//0-没选中，1-选中
    public String remark;
    /**
     * custom, customData and sku are stored exactly as given; no field is parsed or validated
     * here.
     */
    public Integer custom;
    public String sku;
    public String outIId;
    public Long discount;
    public Long rebate;
    public Long payment;
    public Integer afterSaleStatus;
    public Long purchase;
    public Long postFee;
    public String desc;
    /**
     * 是否允许评价
     */
    public Boolean allowComment;

    public Integer expStatus;//0,1 1是体验课，0是其他课

    public Long settlementAmount;//结算金额

    /**
     * Returns the raw Integer, so a check like getChecked() == 1 throws NullPointerException while
     * checked is unset. Comparing with Integer.valueOf(1).equals(getChecked()) treats null as not
     * selected.
     */
    public Integer getChecked() {
        return this.checked;
    }
    public void setChecked(Integer checked) {
        this.checked = checked;
    }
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
     * allowComment may be null as well as true or false, and unboxing a null result in a condition
     * throws NullPointerException, so null must be handled before use.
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
