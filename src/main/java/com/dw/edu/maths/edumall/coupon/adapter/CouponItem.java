/*
 * Holds one coupon's display values, copied once from an EduCouponInfoDTO in the constructor and
 * only read afterwards through the getters. Missing counts become 0, and the validity text is
 * built from whichever of the start and end times is present.
 */
package com.dw.edu.maths.edumall.coupon.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.mall.api.edu.EduCouponInfoDTO;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * One coupon row of the coupon list: itemType 0 unused, 1 used, 2 expired. Amounts in cents.
 */
public class CouponItem extends BaseItem {
    private String couponName;
    private String couponScope;
    private String couponTime;
    private long couponAmount;
    private long couponUseCondition;
    private List<String> useGuides;
    private String guideText;
    private String url;

    public CouponItem(int itemType, EduCouponInfoDTO info) {
        super(itemType);
        // With a null info every field keeps its Java default: strings and the list stay null,
        // both amounts stay 0.
        if (info != null) {
            couponName = info.getTitle();
            couponScope = info.getScope();
            // The validity period, e.g. "2024.01.01-2024.12.31".
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            // With both times the text is "start-end". With only an end time it is that single
            // date. With only a start time, or neither, couponTime stays null.
            if (info.getStartTime() != null && info.getEndTime() != null) {
                couponTime = format.format(info.getStartTime()) + "-" + format.format(info.getEndTime());
            } else if (info.getEndTime() != null) {
                couponTime = format.format(info.getEndTime());
            }
            // A null fee or condition reads as 0, so the getters always return a plain number. For
            // example, a coupon with no condition yields getCouponUseCondition() == 0.
            couponAmount = info.getFee() == null ? 0L : info.getFee();
            couponUseCondition = info.getCondition() == null ? 0L : info.getCondition();
            // The list reference is stored as received, so a null list from the DTO stays null
            // here.
            useGuides = info.getUseGuides();
            guideText = info.getUseTitle();
            url = info.getUrl();
        }
    }

    public String getCouponName() {
        return couponName;
    }

    public String getCouponScope() {
        return couponScope;
    }

    public String getCouponTime() {
        return couponTime;
    }

    public long getCouponAmount() {
        return couponAmount;
    }

    public long getCouponUseCondition() {
        return couponUseCondition;
    }

    public List<String> getUseGuides() {
        return useGuides;
    }

    public String getGuideText() {
        return guideText;
    }

    public String getUrl() {
        return url;
    }
}
