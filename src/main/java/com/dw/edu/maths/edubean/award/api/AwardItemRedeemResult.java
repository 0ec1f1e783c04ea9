/*
 * Outcome of one redemption: a reminder text and the RedeemReceiver attached to it. Both fields
 * are only stored and returned, with no checks.
 */
package com.dw.edu.maths.edubean.award.api;

import com.dw.edu.maths.edubean.redeem.api.RedeemReceiver;

import java.io.Serializable;

public class AwardItemRedeemResult implements Serializable {
    private String remind;
    private RedeemReceiver receiver;

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public RedeemReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(RedeemReceiver receiver) {
        this.receiver = receiver;
    }
}
