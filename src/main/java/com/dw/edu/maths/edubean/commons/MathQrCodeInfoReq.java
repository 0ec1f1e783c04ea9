/*
 * Serializable request holding a single qrCode string; nothing here checks it, so null or empty
 * values pass through unchanged.
 */
package com.dw.edu.maths.edubean.commons;

import java.io.Serializable;

/**
 * /edu/common/qrcode/info/get 请求
 */
public class MathQrCodeInfoReq implements Serializable {
    public static final long serialVersionUID = 1L;

    public String qrCode;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
