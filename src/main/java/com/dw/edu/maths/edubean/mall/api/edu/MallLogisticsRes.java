/*
 * Wraps one MallLogistics in data on top of CommonRes; data may be null, so check it before
 * reading its url.
 */
package com.dw.edu.maths.edubean.mall.api.edu;

import com.dw.edu.maths.edubean.commons.CommonRes;

public class MallLogisticsRes extends CommonRes {
    private MallLogistics data;

    public MallLogistics getData() {
        return data;
    }

    public void setData(MallLogistics data) {
        this.data = data;
    }
}
