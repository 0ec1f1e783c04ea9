/*
 * Response type that adds one MathClientConfig to what CommonRes carries; the field stays null
 * until it is set.
 */
package com.dw.edu.maths.edubean.commons;

/**
 * /edu/common/client/config/get
 */
public class MathClientConfigRes extends CommonRes {
    public static final long serialVersionUID = 1L;

    public MathClientConfig mathClientConfig;

    public MathClientConfig getMathClientConfig() {
        return mathClientConfig;
    }

    public void setMathClientConfig(MathClientConfig mathClientConfig) {
        this.mathClientConfig = mathClientConfig;
    }
}
