/*
 * One past redemption in the star mall: the order id and time, a snapshot of the redeemed goods in
 * list form, and its RedeemReceiver. The class holds data only and has no logic.
 */
package com.dw.edu.maths.edubean.award.api;

import com.dw.edu.maths.edubean.redeem.api.RedeemReceiver;

import java.io.Serializable;
import java.util.Date;

public class AwardItemRedeemRecord implements Serializable {
    private Long orderId;
    /**
     * java.util.Date is mutable, and the getter returns the stored instance, so changing that
     * object changes this record too.
     */
    private Date redeemTime;
    private AwardItemBaseInfo itemInfo;
    private RedeemReceiver receiver;

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Date getRedeemTime() {
        return redeemTime;
    }

    public void setRedeemTime(Date redeemTime) {
        this.redeemTime = redeemTime;
    }

    public AwardItemBaseInfo getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(AwardItemBaseInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    public RedeemReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(RedeemReceiver receiver) {
        this.receiver = receiver;
    }
}
