package com.dw.edu.maths.edubean.auc;

import com.dw.edu.maths.edubean.commons.CommonRes;

/**
 * /auc/geturl: the media url (PwdMaker-encoded) and the key and token to sign it with (RSAEncrypt)
 */
public class AucRes extends CommonRes {
    public static final long serialVersionUID = 1L;

    public String url;
    public String key;
    public String token;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
