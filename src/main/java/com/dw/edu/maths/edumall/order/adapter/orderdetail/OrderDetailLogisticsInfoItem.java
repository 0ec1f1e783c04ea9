/*
 * Carries two texts, a status value and a URL for the logistics row of the order detail list, and
 * passes the row type to BaseItem.
 */
package com.dw.edu.maths.edumall.order.adapter.orderdetail;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * 订单详情页物流信息Item
 */
public class OrderDetailLogisticsInfoItem extends BaseItem {

    public String leftString;
    public String rightString;
    /**
     * Status and url are stored exactly as given, null included; OrderDetailLogisticsInfoHolder
     * reads only leftString and rightString.
     */
    public Integer status;
    public String url;

    /**
     * @param type        Item的类型
     * @param leftString  物流信息文案
     * @param rightString 发货信息文案
     * @param status      状态值
     * @param url         URL
     */
    public OrderDetailLogisticsInfoItem(int type, String leftString, String rightString, Integer status, String url) {
        super(type);
        this.leftString = leftString;
        this.rightString = rightString;
        this.status = status;
        this.url = url;
    }

    public String getLeftString() {
        return leftString;
    }

    public String getRightString() {
        return rightString;
    }

    public Integer getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
