package com.dw.edu.maths.edubean.member;

/**
 * API paths of the member (course order / distribution teacher) service.
 */
public interface IMember {
    String APIPATH_EDU_COURSE_ORDER_PAY_GET = "/edu/course/order/pay/get";
}
