/*
 * Carries a redeem confirm: the receiver, a verifyCode and a code string, each null until set.
 */
package com.dw.edu.maths.edubean.redeem.api;

import java.io.Serializable;

public class RedeemInfoConfirm implements Serializable {
    private RedeemReceiver receiver;
    /**
     * Take this value from RedeemInfoRes.getVerifyCode(), so the look-up has to run before the
     * confirm is built.
     */
    private String verifyCode;
    private String code;

    public RedeemReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(RedeemReceiver receiver) {
        this.receiver = receiver;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
