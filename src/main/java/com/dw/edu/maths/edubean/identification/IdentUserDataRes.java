/*
 * Identity response carrying user data, a code string and an existPassword flag on top of
 * CommonRes, plus a static helper that writes a long in base 62 using the characters of ALPHABET.
 */
package com.dw.edu.maths.edubean.identification;

import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.user.UserData;

public class IdentUserDataRes extends CommonRes{
    public static final long serialVersionUID = 7463990845582045741L;
    public static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * Must match ALPHABET's 62 characters, because convertLongTo62 indexes ALPHABET by input %
     * BASE.
     */
    public static final int BASE = 62;
    public Integer existPassword;

    public Integer getExistPassword() {
        return existPassword;
    }

    public void setExistPassword(Integer existPassword) {
        this.existPassword = existPassword;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }


    public UserData userData = null;

    public String code = null;

    public String getCode(){
        return code;
    }

    public void setCode(String code){
        this.code = code;
    }

    // Encodes a positive number in base 62; zero or negative input gives an empty string
    public static String convertLongTo62(long input) {
        StringBuilder result = new StringBuilder();
        while(input > 0){
            // Each pass takes the lowest base-62 digit, so digits come out least significant first
            // and the final reverse puts them in order; e.g. 125 = 2*62 + 1 appends 'b' (index 1)
            // then 'c' (index 2), and reversing gives "cb".
            result.append(ALPHABET.charAt((int)(input % BASE)));
            input = input / BASE;
        }

        return result.reverse().toString();
    }

}
