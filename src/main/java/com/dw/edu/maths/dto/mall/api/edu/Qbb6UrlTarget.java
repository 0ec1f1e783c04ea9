/*
 * Holds one int constant naming the mini-program contact page target.
 */
package com.dw.edu.maths.dto.mall.api.edu;

public class Qbb6UrlTarget {

    public static final int MATH_CONTACT_PAGE = 4001;    // 跳转小程序联系客服页
}
