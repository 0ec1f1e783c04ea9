/*
 * Describes one express line of an order's detail view: a left text, a right text, a status code
 * and a url, all of them nullable.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;

public class MallOrderDetailExpressInfo implements Serializable {
    private String textLeft;
    private String textRight;
    /**
     * The Integer status is null when absent, so compare or switch on it only after a null check
     * to avoid an unboxing error.
     */
    private Integer status;
    private String url;

    public String getTextLeft() {
        return textLeft;
    }

    public void setTextLeft(String textLeft) {
        this.textLeft = textLeft;
    }

    public String getTextRight() {
        return textRight;
    }

    public void setTextRight(String textRight) {
        this.textRight = textRight;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
