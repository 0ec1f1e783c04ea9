/*
 * Collects the request path strings for the mall's edu endpoints: placing trades and orders,
 * listing orders, order detail, cancel, confirm and express lookups, payment parameters, address
 * add, update, list and remove, and the qbb6 short-link lookup. Interface fields are implicitly
 * public, static and final, and each value here is a string literal, so all are compile-time
 * constants that classes using them copy in at compile time; changing a path means recompiling
 * those classes.
 */
package com.dw.edu.maths.dto.mall.api.edu;

public interface IMallEdu {
    
    static final String APIPATH_MALL_EDU_TRADE_ADD = "/mall/edu/trade/add";
    static final String APIPATH_MALL_EDU_ORDERS_ADD = "/mall/edu/orders/add";
    static final String APIPATH_MALL_EDU_ORDERS_LIST = "/mall/edu/orders/list";
    static final String APIPATH_MALL_EDU_ORDER_DETAIL = "/mall/edu/order/get";// 根据订单的oid获取订单信息及商品信息
    static final String APIPATH_MALL_EDU_ORDER_CANCEL = "/mall/edu/order/cancel";// 取消订单
    static final String APIPATH_MALL_EDU_ORDER_CONFIRM = "/mall/edu/order/confirm";// 确认收货
    static final String APIPATH_MALL_EDU_ORDER_EXPRESS_GET = "/mall/edu/order/express/get";// 获取订单快递信息
    static final String APIPATH_MALL_V4_TRADE_PAY_INFO_GET = "/mall/edu/trade/pay/info/get";  // 获取订单支付参数

    static final String APIPATH_MALL_EDU_ADDRESS_ADD        = "/mall/edu/address/add";
    static final String APIPATH_MALL_EDU_ADDRESS_UPDATE     = "/mall/edu/address/update";
    static final String APIPATH_MALL_EDU_ADDRESS_LIST_GET   = "/mall/edu/address/list/get";
    static final String APIPATH_MALL_EDU_ADDRESS_REMOVE     = "/mall/edu/address/remove";

    // 小程序qbb6的短链地址
    static final String APIPATH_MINIPROGRAM_PATH_QBB6URL_GET   = "/miniprogram/path/qbb6url/get";
}
