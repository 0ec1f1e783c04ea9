/*
 * Response type that adds one WebViewInfo, kept in the field web, to CommonRes; it stays null
 * until it is set.
 */
package com.dw.edu.maths.edubean.commons;

public class WebViewInfoRes extends CommonRes {
    public static final long serialVersionUID = 1L;

    public WebViewInfo web;

    public WebViewInfo getWeb() {
        return web;
    }

    public void setWeb(WebViewInfo web) {
        this.web = web;
    }
}
