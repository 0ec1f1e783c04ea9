/*
 * Describes one MallSeckill window: a start and an end Date, a totalQuantity, a schItemId and a
 * type code, each of which may be null.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;
import java.util.Date;

public class MallSeckill implements Serializable {
    /**
     * Date is mutable and the getters return the stored instance, so changing a returned Date
     * changes this object too.
     */
    private Date seckillStart;
    private Date seckillEnd;
    /**
     * The wrapper fields may be null, so check them before doing arithmetic.
     */
    private Integer totalQuantity;
    private Long schItemId;
    private Integer type;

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
}
