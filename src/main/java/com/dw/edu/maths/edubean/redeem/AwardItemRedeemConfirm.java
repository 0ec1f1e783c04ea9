/*
 * Pairs the itemUuid of an award item with a RedeemReceiver; both stay null until set and travel
 * together in one object.
 */
package com.dw.edu.maths.edubean.redeem;

import com.dw.edu.maths.edubean.redeem.api.RedeemReceiver;

import java.io.Serializable;

public class AwardItemRedeemConfirm implements Serializable {
    private String itemUuid;
    private RedeemReceiver receiver;

    public String getItemUuid() {
        return itemUuid;
    }

    public void setItemUuid(String itemUuid) {
        this.itemUuid = itemUuid;
    }

    public RedeemReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(RedeemReceiver receiver) {
        this.receiver = receiver;
    }
}
