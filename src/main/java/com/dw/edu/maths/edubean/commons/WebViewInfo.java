package com.dw.edu.maths.edubean.commons;

import java.io.Serializable;

/**
 * a web page by its ticket (/web/url/info/get)
 */
public class WebViewInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
