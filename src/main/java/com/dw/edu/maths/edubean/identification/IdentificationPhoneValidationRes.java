package com.dw.edu.maths.edubean.identification;

import com.dw.edu.maths.edubean.commons.CommonRes;

/**
 * phone number존재 여부 조회
 */
public class IdentificationPhoneValidationRes extends CommonRes {
    public static final long serialVersionUID = 6108408661647523705L;

    /**
     * Boxed, so callers must handle null before unboxing to compare with 1.
     */
    public Integer regUI;//1이 아닌경우 새로가입처리. 1인 경우 사용자존재하므로 로그인처리.

    public Integer getRegUI() {
        return regUI;
    }

    public void setRegUI(Integer regUI) {
        this.regUI = regUI;
    }
}
