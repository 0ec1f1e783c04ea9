/*
 * Adds one RedeemResult to CommonRes; result is null until set, so check it before use.
 */
package com.dw.edu.maths.edubean.redeem.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

public class RedeemInfoConfirmRes extends CommonRes {
    private RedeemResult result;

    public RedeemResult getResult() {
        return result;
    }

    public void setResult(RedeemResult result) {
        this.result = result;
    }
}
