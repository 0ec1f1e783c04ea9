/*
 * Serializable set of coupon configuration values: validity dates, counters, Long amounts, Integer
 * codes, and display texts and links. All fields are public wrapper or String types, so any of
 * them may be null. Every accessor passes its field straight through except getCondition, which
 * turns a null condition into 0L. Nothing in the class relates one field to another.
 */
package com.dw.edu.maths.dto.mall.api;

import java.io.Serializable;
import java.util.Date;

public class MallCouponModel implements Serializable{
    public Long mid;
    /**
     * startTime and endTime are set independently, so any ordering between them must be kept by
     * the code that fills this model.
     */
    public Date startTime;
    public Date endTime;
    public String data;
    /**
     * couponType, status, belong, displayType and displayStatus are raw Integer codes whose values
     * this class does not define or check.
     */
    public Integer couponType;
    /**
     * totalCount, usedCount, limitDay, dispCount and userLimit are nullable Integers, so unboxing
     * any of them to int while it is unset throws NullPointerException.
     */
    public Integer totalCount;
    public Integer usedCount;
    public Integer limitDay;
    public Integer status;
    public Date publishTime;
    public Integer dispCount;
    /**
     * fee is a Long like condition but has no default, so an unset fee reaches callers as null.
     */
    public Long fee;
    public Long condition;
    public Integer userLimit;
    /**
     * Kept as a plain String and returned unchanged by getSecret; this class does not hide or
     * alter it.
     */
    public String secret;
    public Integer freeDelivery;
    public String title;
    public Integer displayType;
    public String url;
    public String des;
    public String useTitle;
    public String detailUrl;
    public Integer belong;
    public String couponUsage;//优惠券内容
    public String couponUsagePrefix;//优惠券前缀
    public Integer displayStatus;//优惠券显示状态(与购买状态不同)


    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
    public void setLimitDay(Integer limitDay) {
        this.limitDay = limitDay;
    }

    public Integer getLimitDay() {
        return limitDay;
    }

    public void setCouponType(Integer couponType) {
        this.couponType = couponType;
    }

    public Integer getCouponType() {
        return couponType;
    }
    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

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
        // Stores the value as given, null included; the zero default is applied only when reading
        // through getCondition.
        this.condition = condition;
    }

    // Missing condition is treated as 0
    public Long getCondition() {
        // For example, after setCondition(null) this returns 0L while the public field condition
        // still reads null. Code that reads the field directly must handle null itself, and a
        // caller cannot tell an unset condition from an explicit 0 through the getter.
        if (condition == null) {
            return 0L;
        } else {
            return condition;
        }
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

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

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

    public Integer getDisplayStatus() {
        return displayStatus;
    }

    public void setDisplayStatus(Integer displayStatus) {
        this.displayStatus = displayStatus;
    }
}
