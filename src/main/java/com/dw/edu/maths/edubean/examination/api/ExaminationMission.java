/*
 * One question of an end-of-section quiz: a mission id plus order, result and times values, all
 * boxed and settable with no checks.
 */
package com.dw.edu.maths.edubean.examination.api;

import java.io.Serializable;

/**
 * 章末测验--试题
 * */
public class ExaminationMission implements Serializable {

    public static final long serialVersionUID = 4370833200218251459L;

    public Long missionId;

    public Integer order;

    /**
     * Boxed, so it may be null, and unboxing it without a check throws NullPointerException.
     */
    public Integer result;

    public Long getMissionId() {
        return missionId;
    }

    public void setMissionId(Long missionId) {
        this.missionId = missionId;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Integer times;

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }
}
