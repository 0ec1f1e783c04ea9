/*
 * Serializable entry that pairs a medal id with its collection time and a collection status code;
 * MedalCollectListRes carries a list of these.
 */
package com.dw.edu.maths.edubean.medal.api;

import java.io.Serializable;
import java.util.Date;

public class MedalCollect implements Serializable{

    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable after compatible field
     * changes.
     */
    public static final long serialVersionUID = -3066939937512072434L;

    /**
     * 领取时间
     */
    public Date collectTime;

    /**
     * 勋章id
     */
    public Long medalId;

    /**
     * 领取状态
     */
    public Integer status;

    /**
     * All three fields are boxed or object types, so each is null until set.
     */
    public Date getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(Date collectTime) {
        this.collectTime = collectTime;
    }

    public Long getMedalId() {
        return medalId;
    }

    public void setMedalId(Long medalId) {
        this.medalId = medalId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
