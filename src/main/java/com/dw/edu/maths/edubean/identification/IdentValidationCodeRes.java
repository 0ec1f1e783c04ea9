/*
 * Adds a register flag to CommonRes; the wrapper is null when unset, so unboxing it directly can
 * throw.
 */
package com.dw.edu.maths.edubean.identification;

import com.dw.edu.maths.edubean.commons.CommonRes;

public class IdentValidationCodeRes extends CommonRes {

    private Boolean isRegister;

    public Boolean getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(Boolean isRegister) {
        this.isRegister = isRegister;
    }
}
