/*
 * Serializable result that wraps one AwardStarCollectionRemind and holds no other state.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.award.api.AwardStarCollectionRemind;
import java.io.Serializable;

public class CommonShareResult implements Serializable {

    public static final long serialVersionUID = 7156520160876664590L;

    /**
     * Holds the reference as given; the getter returns that same object, so changes made through
     * it show here too.
     */
    public AwardStarCollectionRemind awardStarCollectionRemind;

    public AwardStarCollectionRemind getAwardStarCollectionRemind() {
        return awardStarCollectionRemind;
    }

    public void setAwardStarCollectionRemind(AwardStarCollectionRemind awardStarCollectionRemind) {
        this.awardStarCollectionRemind = awardStarCollectionRemind;
    }
}
