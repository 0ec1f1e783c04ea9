/*
 * Serializable holder for one goods entry in the star mall list, filled only through its getters
 * and setters. AwardMall holds a list of these, and AwardItemRedeemRecord keeps one.
 */
package com.dw.edu.maths.edubean.award.api;

import java.io.Serializable;

/**
 * One star goods as the star mall lists it; starPrice in stars.
 */
public class AwardItemBaseInfo implements Serializable {
    private String uuid;
    private String title;
    private String propValue;
    /**
     * Boxed, so it is null when unset. Unboxing it for arithmetic without a check throws
     * NullPointerException.
     */
    private Long starPrice;
    private String cover;
    /**
     * An analytics string that travels with the item; this class never reads it.
     */
    private String logTrackInfo;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPropValue() {
        return propValue;
    }

    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }

    public Long getStarPrice() {
        return starPrice;
    }

    public void setStarPrice(Long starPrice) {
        this.starPrice = starPrice;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }
}
