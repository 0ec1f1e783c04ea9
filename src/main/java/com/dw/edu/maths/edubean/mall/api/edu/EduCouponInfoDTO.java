/*
 * Carries one coupon for display: its cpId, title, scope text, start and end times, fee and
 * condition amounts, a list of guide lines, a usage title and a url.
 */
package com.dw.edu.maths.edubean.mall.api.edu;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One coupon of the user as the coupon lists show it; amounts in cents.
 */
public class EduCouponInfoDTO implements Serializable {
    private Long cpId;
    private String title;
    private String scope;
    private Date startTime;
    /**
     * startTime and endTime are mutable Date objects returned by reference, so a caller that edits
     * one changes this coupon; either may be null.
     */
    private Date endTime;
    private Long fee;
    /**
     * fee and condition share the same cents unit, so the values 500 and 5000 format as 5.00 and
     * 50.00 after dividing by 100.
     */
    private Long condition;
    /**
     * The getter hands back the stored list itself; it may be null or empty, so check it before
     * iterating.
     */
    private List<String> useGuides;
    private String useTitle;
    private String url;

    public Long getCpId() {
        return cpId;
    }

    public void setCpId(Long cpId) {
        this.cpId = cpId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getFee() {
        return fee;
    }

    public void setFee(Long fee) {
        this.fee = fee;
    }

    public Long getCondition() {
        return condition;
    }

    public void setCondition(Long condition) {
        this.condition = condition;
    }

    public List<String> getUseGuides() {
        return useGuides;
    }

    public void setUseGuides(List<String> useGuides) {
        this.useGuides = useGuides;
    }

    public String getUseTitle() {
        return useTitle;
    }

    public void setUseTitle(String useTitle) {
        this.useTitle = useTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
