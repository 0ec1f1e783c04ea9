/*
 * Response bean for sending a service message: the stored message, null until set, on top of the
 * common response fields.
 */
package com.dw.edu.maths.eduim.bean.im;

import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.eduim.structv1.IMServiceMessageV1;

/**
 * /im/service/message/send: the message as the server stored it.
 */
public class IMServiceMsgRes extends CommonRes {
    public static final long serialVersionUID = 1L;

    private IMServiceMessageV1 msg;

    public IMServiceMessageV1 getMsg() {
        return msg;
    }

    public void setMsg(IMServiceMessageV1 msg) {
        this.msg = msg;
    }
}
