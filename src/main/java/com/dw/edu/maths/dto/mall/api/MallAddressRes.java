/*
 * Extends CommonRes with a single MallAddress, held in a public field that the getter and setter
 * read and write directly.
 */
package com.dw.edu.maths.dto.mall.api;

import com.dw.edu.maths.dto.commons.CommonRes;
import com.dw.edu.maths.dto.mall.MallAddress;

public class MallAddressRes extends CommonRes {
    public MallAddress address;

    public void setAddress(MallAddress address) {
        this.address = address;
    }

    public MallAddress getAddress() {
        return address;
    }
}
