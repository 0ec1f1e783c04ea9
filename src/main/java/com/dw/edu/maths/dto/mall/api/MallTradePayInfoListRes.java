/*
 * Response that extends CommonRes with a list of MallTradePayInfo payment options; the list is
 * public, is stored by reference and stays null until set.
 */
package com.dw.edu.maths.dto.mall.api;

import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.mall.api.MallTradePayInfo;

import java.util.List;

/**
 * 支付方式列表返回
 *
 */
public class MallTradePayInfoListRes extends CommonRes {
    public List<MallTradePayInfo> mallTradePayInfos;

    public List<MallTradePayInfo> getMallTradePayInfos() {
        return mallTradePayInfos;
    }

    public void setMallTradePayInfos(List<MallTradePayInfo> mallTradePayInfos) {
        this.mallTradePayInfos = mallTradePayInfos;
    }
}
