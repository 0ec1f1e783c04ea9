/*
 * Serializable description of a coupon: a validity window, counts, status and display codes,
 * display texts, links, and Long money-like values such as fee and condition. Accessors are plain
 * reads and writes, with one exception: getCondition turns a missing condition into zero, so
 * callers can compare against it without a null check. Fields are declared in several places among
 * the methods, so look through the whole class before adding or renaming one.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;
import java.util.Date;

public class MallCouponModel implements Serializable {
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String url;

    public Integer getLimitDay() {
        return limitDay;
    }

    public void setLimitDay(Integer limitDay) {
        this.limitDay = limitDay;
    }


    private Integer couponType;

    public Integer getCouponType() {
        return couponType;
    }

    public void setCouponType(Integer couponType) {
        this.couponType = couponType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private String data;
    /**
     * Numeric and date fields use boxed types, so each can be null, meaning not set; unboxing any
     * of them, except condition, through its getter throws NullPointerException when it is unset.
     */
    private Long mid;

    private Date startTime;

    /**
     * The setters accept any pair of dates; this class never compares startTime with endTime.
     */
    private Date endTime;

    private Integer totalCount;

    private Integer belong;

    /**
     * usedCount and totalCount are stored separately; no method here derives one from the other or
     * compares them.
     */
    private Integer usedCount;

    private Integer status;

    private Integer userLimit;

    private Date publishTime;

    private Integer dispCount;

    private Integer freeDelivery;

    private String title;

    private String des;
    private String useTitle;
    private Integer limitDay;

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Long getMid() {
        return mid;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setUsedCount(Integer usedCount) {
        this.usedCount = usedCount;
    }

    public Integer getUsedCount() {
        return usedCount;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    public void setDispCount(Integer dispCount) {
        this.dispCount = dispCount;
    }

    public Integer getDispCount() {
        return dispCount;
    }

    public void setFee(Long fee) {
        this.fee = fee;
    }

    public Long getFee() {
        return fee;
    }

    public void setCondition(Long condition) {
        // A null passed here is stored as is; getCondition still reports it as 0.
        this.condition = condition;
    }

    public Long getCondition() {
        // Null maps to 0L. For example, a model built without setCondition reports 0 here, while
        // getFee on the same model returns null, so these two getters treat an unset value
        // differently.
        if (null == condition)
            return 0L;
        return condition;
    }

    public void setUserLimit(Integer userLimit) {
        this.userLimit = userLimit;
    }

    public Integer getUserLimit() {
        return userLimit;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    public void setFreeDelivery(Integer freeDelivery) {
        this.freeDelivery = freeDelivery;
    }

    public Integer getFreeDelivery() {
        return freeDelivery;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }

    public void setUseTitle(String useTitle) {
        this.useTitle = useTitle;
    }

    public String getUseTitle() {
        return useTitle;
    }


    private Long fee;
    private Long condition;
    private String secret;

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    private String detailUrl;

    public Integer getBelong() {
        return belong;
    }

    public void setBelong(Integer belong) {
        this.belong = belong;
    }

    public Integer getDisplayType() {
        return displayType;
    }

    public void setDisplayType(Integer displayType) {
        this.displayType = displayType;
    }

    private Integer displayType;

    public String getCouponUsagePrefix() {
        return couponUsagePrefix;
    }

    public void setCouponUsagePrefix(String couponUsagePrefix) {
        this.couponUsagePrefix = couponUsagePrefix;
    }

    public String getCouponUsage() {
        return couponUsage;
    }

    public void setCouponUsage(String couponUsage) {
        this.couponUsage = couponUsage;
    }

    /**
     * couponUsagePrefix and couponUsage are two separate strings; nothing in this class joins
     * them.
     */
    private String couponUsagePrefix;
    private String couponUsage;

    public Integer getDisplayStatus() {
        return displayStatus;
    }

    public void setDisplayStatus(Integer displayStatus) {
        this.displayStatus = displayStatus;
    }
    private Integer displayStatus;
}
