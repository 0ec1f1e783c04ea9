/*
 * Extends CommonRes with a MallAddress list, held in a public field that the getter and setter
 * read and write directly.
 */
package com.dw.edu.maths.dto.mall;

import com.dw.edu.maths.dto.commons.CommonRes;

import java.util.ArrayList;

public class MallAddressListRes  extends CommonRes {
    public ArrayList<MallAddress> list;

    public void setList(ArrayList<MallAddress> list) {
        this.list = list;
    }

    public ArrayList<MallAddress> getList() {
        return list;
    }
}
