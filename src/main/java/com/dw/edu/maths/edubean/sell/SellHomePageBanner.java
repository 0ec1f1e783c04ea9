/*
 * Describes one banner: a picture, a url and a logTrackInfo string, all public and null until set.
 */
package com.dw.edu.maths.edubean.sell;

import java.io.Serializable;

public class SellHomePageBanner implements Serializable {

    /**
     * Fixed serialVersionUID; altering it breaks reading banners that were serialized under the
     * old value.
     */
    public static final long serialVersionUID = 7979574287927345734L;

    public String picture;
    public String url;
    public String logTrackInfo;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }
}
