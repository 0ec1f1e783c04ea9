/*
 * Groups a prefix string, a list of SaleCartTip entries and an integer type into one cell, each
 * with a plain getter and setter and all null until set.
 */
package com.dw.edu.maths.edubean.mall.api;

import com.dw.edu.maths.edubean.base.BaseObject;
import com.dw.edu.maths.edubean.mall.api.sale.SaleCartTip;

import java.util.List;

public class SaleCartTipCell extends BaseObject {

    public String prefix;

    public List<SaleCartTip> tip;

    public Integer type;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public List<SaleCartTip> getTip() {
        return tip;
    }

    public void setTip(List<SaleCartTip> tip) {
        this.tip = tip;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
