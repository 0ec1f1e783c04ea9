/*
 * Carries flash-sale details for display: the sale window, total quantity, schedule item id, type,
 * price, a sale text and a reminder flag. It is filled either field by field through setters or by
 * copying the shared fields from a MallSeckill.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;
import java.util.Date;

/**
 * 秒杀信息
 */
public class MallSeckillData implements Serializable {

    // 秒杀开始时间
    public Date seckillStart;

    // 秒杀结束时间
    public Date seckillEnd;

    // 商品秒杀的总数
    public Integer totalQuantity;

    public String saleInfo;

    //是否有提醒
    public Boolean withRemind;

    //排课id
    public Long schItemId;

    public Integer type;

    public Long secKillPrice;

    /**
     * Leaves every field null.
     */
    public MallSeckillData(){}

    /**
     * Copies the start, end, total quantity, schItemId and type from seckill, so saleInfo,
     * withRemind and secKillPrice stay null and must be set afterwards. A null seckill throws
     * NullPointerException on the first getter call.
     */
    public MallSeckillData(MallSeckill seckill){
        this.seckillStart = seckill.getSeckillStart();
        this.seckillEnd = seckill.getSeckillEnd();
        this.totalQuantity = seckill.getTotalQuantity();
        this.schItemId = seckill.getSchItemId();
        this.type = seckill.getType();
    }

    public Date getSeckillStart() {
        return seckillStart;
    }

    public void setSeckillStart(Date seckillStart) {
        this.seckillStart = seckillStart;
    }

    public Date getSeckillEnd() {
        return seckillEnd;
    }

    public void setSeckillEnd(Date seckillEnd) {
        this.seckillEnd = seckillEnd;
    }

    public Integer getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getSaleInfo() {
        return saleInfo;
    }

    public void setSaleInfo(String saleInfo) {
        this.saleInfo = saleInfo;
    }

    public Boolean getWithRemind() {
        return withRemind;
    }

    public void setWithRemind(Boolean withRemind) {
        this.withRemind = withRemind;
    }

    public Long getSchItemId() {
        return schItemId;
    }

    public void setSchItemId(Long schItemId) {
        this.schItemId = schItemId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getSecKillPrice() {
        return secKillPrice;
    }

    public void setSecKillPrice(Long secKillPrice) {
        this.secKillPrice = secKillPrice;
    }
}
