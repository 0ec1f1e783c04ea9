/*
 * Answer carrying a single boxed Integer beside the common result fields; it is null until set.
 */
package com.dw.edu.maths.edubean.commons;

public class IntegerRes extends CommonRes {

    private Integer value;

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
