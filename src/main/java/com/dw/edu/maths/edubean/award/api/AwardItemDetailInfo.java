/*
 * Full description of one star mall goods for its detail page: the list fields of
 * AwardItemBaseInfo plus a text description, a suitability note, a detail page url and extra
 * images. It only stores values through getters and setters. It implements Serializable without a
 * serialVersionUID, so the JVM computes one from the class shape, and adding or removing fields
 * changes it.
 */
package com.dw.edu.maths.edubean.award.api;

import java.io.Serializable;
import java.util.ArrayList;

public class AwardItemDetailInfo implements Serializable {
    private String uuid;
    private String title;
    private String desc;
    /**
     * Price in stars, as in the list bean. It is boxed, so it stays null when no value is set.
     */
    private Long starPrice;
    private String suitedDes;
    private String detailUrl;
    private String cover;
    private String propValue;
    /**
     * Declared as ArrayList rather than List, so whoever fills it must supply that concrete type.
     * The getter hands out the stored list itself, not a copy.
     */
    private ArrayList<String> itemImgs;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getStarPrice() {
        return starPrice;
    }

    public void setStarPrice(Long starPrice) {
        this.starPrice = starPrice;
    }

    public String getSuitedDes() {
        return suitedDes;
    }

    public void setSuitedDes(String suitedDes) {
        this.suitedDes = suitedDes;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPropValue() {
        return propValue;
    }

    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }

    public ArrayList<String> getItemImgs() {
        return itemImgs;
    }

    public void setItemImgs(ArrayList<String> itemImgs) {
        this.itemImgs = itemImgs;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }
}
