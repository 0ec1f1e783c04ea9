/*
 * Adds a list of AreaItem rows and a count to CommonRes; the count is a separate field, so it need
 * not equal list.size(), and either can be null.
 */
package com.dw.edu.maths.edubean.mall.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

import java.util.List;

public class AreaItemListRes extends CommonRes {
    private List<AreaItem> list;
    private Integer count;

    public List<AreaItem> getList() {
        return list;
    }

    public void setList(List<AreaItem> list) {
        this.list = list;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
