/*
 * Response for a lesson clock-in record query, extending the CommonRes from the dto.commons
 * package rather than the edubean one used by several sibling responses. It bundles the baby's
 * data, an introduction resource url, a total clock count, the award list and the record list.
 */
package com.dw.edu.maths.dto.course.api;

import com.dw.edu.maths.dto.baby.BabyData;
import com.dw.edu.maths.dto.commons.CommonRes;

import java.util.List;

/**
 * 获取已打卡记录
 *
 *
 */
public class CourseLessonClockRecordListRes extends CommonRes {
    /**
     * 宝贝数据
     */
    public BabyData babyData;
    /**
     * 素材文件路径
     */
    public String  introduceUrl;
    /**
     * 打卡总数
     */
    public Integer clockAmount;
    /**
     * 奖励列表
     */
    public List<CourseLessonClockAward> awards;
    /**
     * 打卡记录
     */
    public List<CourseLessonClockRecord> records;

    /**
     * Java serialization compares this against the sender's value; changing it makes objects
     * written with the earlier value fail to deserialize.
     */
    public static final long   serialVersionUID  = -4059749144093211002L;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public String getIntroduceUrl() {
        return introduceUrl;
    }

    public void setIntroduceUrl(String introduceUrl) {
        this.introduceUrl = introduceUrl;
    }

    public Integer getClockAmount() {
        return clockAmount;
    }

    public void setClockAmount(Integer clockAmount) {
        this.clockAmount = clockAmount;
    }

    public List<CourseLessonClockAward> getAwards() {
        return awards;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up in
     * this response.
     */
    public void setAwards(List<CourseLessonClockAward> awards) {
        this.awards = awards;
    }

    public List<CourseLessonClockRecord> getRecords() {
        return records;
    }

    public void setRecords(List<CourseLessonClockRecord> records) {
        this.records = records;
    }
}
