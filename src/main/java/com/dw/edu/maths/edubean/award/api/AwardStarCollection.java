/*
 * The user's star summary: an amount, a level and an introduction text, exposed both as public
 * fields and through accessors.
 */
package com.dw.edu.maths.edubean.award.api;

import java.io.Serializable;

public class AwardStarCollection implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
     */
    public static final long serialVersionUID = 5432251243504361408L;

    public Integer amount;
    public Integer level;
    public String introduction;

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
