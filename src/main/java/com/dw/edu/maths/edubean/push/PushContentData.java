package com.dw.edu.maths.edubean.push;

import java.io.Serializable;

/**
 * 推送内容 (payload of a push message)
 */
public class PushContentData implements Serializable {
    public static final long serialVersionUID = 1L;

    public String url;//qbb6url to open

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
