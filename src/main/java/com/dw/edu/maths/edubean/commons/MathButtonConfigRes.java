/*
 * Answer wrapping the button configuration: the common result fields plus one MathButtonConfig,
 * which is null until set, so the buttons sit two levels deep.
 */
package com.dw.edu.maths.edubean.commons;

/**
 * /edu/common/button/config/get
 */
public class MathButtonConfigRes extends CommonRes {
    public static final long serialVersionUID = 1L;

    public MathButtonConfig mathButtonConfig;

    public MathButtonConfig getMathButtonConfig() {
        return mathButtonConfig;
    }

    public void setMathButtonConfig(MathButtonConfig mathButtonConfig) {
        this.mathButtonConfig = mathButtonConfig;
    }
}
