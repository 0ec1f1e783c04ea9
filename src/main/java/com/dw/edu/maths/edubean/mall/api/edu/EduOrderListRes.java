/*
 * Adds a list of EduOrder entries to CommonRes; the list stays null until it is set.
 */
package com.dw.edu.maths.edubean.mall.api.edu;

import com.dw.edu.maths.edubean.commons.CommonRes;

import java.util.List;

public class EduOrderListRes extends CommonRes {
    private List<EduOrder> list;

    public List<EduOrder> getList() {
        return list;
    }

    public void setList(List<EduOrder> list) {
        this.list = list;
    }
}
