/*
 * Adds a list of EduCouponInfoDTO entries to CommonRes; the list is null when it was never set, so
 * check it before looping.
 */
package com.dw.edu.maths.edubean.mall.api.edu;

import com.dw.edu.maths.edubean.commons.CommonRes;

import java.util.List;

public class EduCouponItemListRes extends CommonRes {
    private List<EduCouponInfoDTO> couponItems;

    public List<EduCouponInfoDTO> getCouponItems() {
        return couponItems;
    }

    public void setCouponItems(List<EduCouponInfoDTO> couponItems) {
        this.couponItems = couponItems;
    }
}
