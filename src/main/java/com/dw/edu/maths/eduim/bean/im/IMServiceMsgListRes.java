/*
 * Response bean for the service message list: the conversation messages and the service account,
 * each behind a plain getter and setter on top of the common response fields.
 */
package com.dw.edu.maths.eduim.bean.im;

import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.eduim.structv1.IMServiceMessageV1;

import java.util.List;

/**
 * /im/service/message/list/get: the customer-service conversation and the service account.
 */
public class IMServiceMsgListRes extends CommonRes {
    public static final long serialVersionUID = 1L;

    /**
     * Null until set, like serviceUser.
     */
    private List<IMServiceMessageV1> list;
    private IMUserDetail serviceUser;

    public List<IMServiceMessageV1> getList() {
        return list;
    }

    public void setList(List<IMServiceMessageV1> list) {
        this.list = list;
    }

    public IMUserDetail getServiceUser() {
        return serviceUser;
    }

    public void setServiceUser(IMUserDetail serviceUser) {
        this.serviceUser = serviceUser;
    }
}
