package com.dw.edu.maths.edubean.commons;

/**
 * /edu/common/qrcode/info/get 结果: the qbb6url or web url the code stands for
 */
public class MathQrCodeInfoRes extends CommonRes {
    public static final long serialVersionUID = 1L;

    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
