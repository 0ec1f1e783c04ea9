/*
 * Response that adds to CommonRes a list of EduGoodExpress entries, each pairing a goods item with
 * its shipment details and traces.
 */
package com.dw.edu.maths.edubean.mall.api.edu;

import com.dw.edu.maths.edubean.commons.CommonRes;

import java.util.List;

public class EduOrderExpressRes extends CommonRes {
    // 发货的物流信息
    public List<EduGoodExpress> expressList;

    public List<EduGoodExpress> getExpressList() {
        return expressList;
    }

    public void setExpressList(List<EduGoodExpress> expressList) {
        this.expressList = expressList;
    }
}
