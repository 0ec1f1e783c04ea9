/*
 * Adds two things to a CouponItem: the coupon id taken from the DTO's cpId, and a selection flag
 * that can change. With these the picker can mark a row and know which coupon it stands for.
 */
package com.dw.edu.maths.edumall.coupon.adapter;

import com.dw.edu.maths.edubean.mall.api.edu.EduCouponInfoDTO;

/**
 * A usable coupon row of AvailableCouponActivity; its coupon fields are those of CouponItem.
 */
public class AvailableCouponItem extends CouponItem {
    private Long cId;
    private boolean select;

    public AvailableCouponItem(int itemType, EduCouponInfoDTO info, boolean select) {
        super(itemType, info);
        // A null info leaves the id null instead of reading from it.
        this.cId = info == null ? null : info.getCpId();
        this.select = select;
    }

    public Long getcId() {
        return cId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
