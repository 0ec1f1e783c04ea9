/*
 * Response that extends CommonRes with one trade and one payment option; both start null and are
 * set independently.
 */
package com.dw.edu.maths.edubean.mall.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

/**
 * 交易订单信息
 *
 */
public class MallTradeRes extends CommonRes{

    public MallTrade trade;

    public MallTradePayInfo payInfo;

    public void setTrade(MallTrade trade) {
        this.trade = trade;
    }

    public MallTrade getTrade() {
        return trade;
    }

    public void setPayInfo(MallTradePayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public MallTradePayInfo getPayInfo() {
        return payInfo;
    }

}
