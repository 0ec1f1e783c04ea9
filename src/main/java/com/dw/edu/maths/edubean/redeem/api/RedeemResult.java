/*
 * Holds the outcome of a redeem: a remind text, a teachingUrl and a receiver, any of which can be
 * null.
 */
package com.dw.edu.maths.edubean.redeem.api;

import java.io.Serializable;

public class RedeemResult implements Serializable {
    private String remind;
    private String teachingUrl;
    /**
     * Held as an object reference, so edits made to it through the getter change this result as
     * well.
     */
    private RedeemReceiver receiver;

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public String getTeachingUrl() {
        return teachingUrl;
    }

    public void setTeachingUrl(String teachingUrl) {
        this.teachingUrl = teachingUrl;
    }

    public RedeemReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(RedeemReceiver receiver) {
        this.receiver = receiver;
    }
}
