/*
 * Response type extending CommonRes that carries a single MedalOpt, which stays null until set.
 */
package com.dw.edu.maths.edubean.medal.opt;

import com.dw.edu.maths.edubean.commons.CommonRes;

public class MedalOptRes extends CommonRes {
    public static final long serialVersionUID = -3458573981472235193L;

    /***
     *  勋章基础信息
     */
    public MedalOpt medalOpt;

    public MedalOpt getMedalOpt() {
        return medalOpt;
    }

    public void setMedalOpt(MedalOpt medalOpt) {
        this.medalOpt = medalOpt;
    }
}
