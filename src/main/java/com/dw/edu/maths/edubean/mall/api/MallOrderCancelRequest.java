/*
 * Carries the oid of the order to cancel plus a remark; both start as null and are sent exactly as
 * set.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;

public class MallOrderCancelRequest implements Serializable {
    private Long oid;
    private String remark;

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
