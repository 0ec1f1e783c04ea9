package com.dw.edu.maths.edubean.redeem.api;

import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.redeem.RedeemProduct;

/**
 * Answer of a redeem code look-up: the product and the verify code the confirm must carry.
 */
public class RedeemInfoRes extends CommonRes {
    private RedeemProduct product;
    private String verifyCode;

    public RedeemProduct getProduct() {
        return product;
    }

    public void setProduct(RedeemProduct product) {
        this.product = product;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
