/*
 * Answer carrying a single baby profile alongside the common result fields; babyData stays null
 * until set.
 */
package com.dw.edu.maths.edubean.baby;

import com.dw.edu.maths.edubean.commons.CommonRes;

public class BabyDataRes extends CommonRes {

    private BabyData babyData;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }
}
