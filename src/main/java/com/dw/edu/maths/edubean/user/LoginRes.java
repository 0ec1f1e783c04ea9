/*
 * Login response extending CommonRes with the user id, a UserData object, a new-user flag and a
 * cancellation date, plus a static helper that writes a long in base 62 using the characters in
 * ALPHABET.
 */
package com.dw.edu.maths.edubean.user;

import com.dw.edu.maths.edubean.commons.CommonRes;

import java.util.Date;

public class LoginRes extends CommonRes {
    public static final long serialVersionUID = -8356633425064765267L;

    public static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * BASE must equal ALPHABET.length(), which is 62; a larger value would index past the table.
     */
    public static final int BASE = 62;

    public Long uid;//用户信息表的用户id
    public UserData userData;//用户信息
    public Boolean newUser;//true新用户 false否
    public Date cancellationDate;//注销日期

    /**
     * Returns the boxed Boolean, so using the result directly in a condition throws
     * NullPointerException when the flag was never set.
     */
    public Boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(Boolean newUser) {
        this.newUser = newUser;
    }

    public Long getUID() {
        return uid;
    }

    public void setUID(Long uid) {
        this.uid = uid;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * 将超长的id变成62进制返回
     */
    public static String convertLongTo62(long i) {
        StringBuilder stringBuilder = new StringBuilder();
        // Input of 0 or below never enters the loop, so both zero and negative values give an
        // empty string.
        while (i > 0) {
            stringBuilder.append(ALPHABET.charAt((int)(i%BASE))); //i%BASE取得是最后一位数字，再转成对应下标的字母
            i /= BASE;                          //除以62作用是，去掉最后一位，如果i本身是0了则退出循环
        }

        // Example: 125 gives remainder 1 ('b'), then 2 ('c'), building "bc", which the reverse
        // turns into "cb", since 2×62+1=125.
        return stringBuilder.reverse().toString();//每次都是添加到个位数，所以应该倒换一下
    }

    public Date getCancellationDate() {
        return cancellationDate;
    }

    public void setCancellationDate(Date cancellationDate) {
        this.cancellationDate = cancellationDate;
    }
}
