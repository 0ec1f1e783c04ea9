/*
 * Describes one course card: title, desc, picture, url and logTrackInfo as public strings, each
 * null until set, with getters and setters over the same fields.
 */
package com.dw.edu.maths.edubean.sell;

import java.io.Serializable;

public class SellHomePageCourse implements Serializable {

    /**
     * Fixed serialVersionUID; changing it makes earlier serialized courses unreadable.
     */
    public static final long serialVersionUID = 8589259470319691118L;

    public String title;
    public String desc;
    public String picture;
    public String url;
    /**
     * logTrackInfo is passed through unchanged; this class neither builds nor parses it.
     */
    public String logTrackInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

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
