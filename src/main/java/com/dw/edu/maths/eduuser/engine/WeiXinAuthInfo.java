package com.dw.edu.maths.eduuser.engine;

import com.dw.edu.maths.baselibrary.engine.WeiXinAccount;

/**
 * The WeChat authorisation kept by UserSp after a WeChat login: the same grant as WeiXinAccount
 * (access token, lifetime, grant time, openId) under the name the user module stores it by.
 */
public class WeiXinAuthInfo extends WeiXinAccount {
}
