/*
 * Describes one payment option of a trade: a numeric type, data and url strings, a balance, a
 * description, a title and a selection flag, each with a plain getter and setter.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;

/**
 * 交易订单里面包含的信息
 *
 */
public class MallTradePayInfo implements Serializable {

    public Integer type;
    public String data;
    public String url;
    public Long balance;
    public String payTypeDes;
    public String tradeTitle;
    /**
     * Unlike the other fields this is a primitive, so it defaults to false rather than null, and
     * its getter is isSelected, which gives the bean property name selected.
     */
    public boolean selected;

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getPayTypeDes() {
        return payTypeDes;
    }

    public void setPayTypeDes(String payTypeDes) {
        this.payTypeDes = payTypeDes;
    }

    public String getTradeTitle() {
        return tradeTitle;
    }

    public void setTradeTitle(String tradeTitle) {
        this.tradeTitle = tradeTitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Long getBalance() {
        return balance;
    }

    public void setBalance(Long balance) {
        this.balance = balance;
    }


}
