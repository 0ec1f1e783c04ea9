/*
 * Holds precompiled patterns and small checks for phone numbers, IP addresses, email, letters, web
 * URLs and Chinese characters. The validation methods are independent checks on a string, and some
 * use inline patterns of their own instead of the constants above.
 */
package com.dw.edu.maths.baselibrary.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
    /**
     * Five alternatives, tried in order: dash-separated groups with an optional country prefix,
     * space-separated groups where a leading plus is required, a single dash split, a single space
     * split that requires a plus, and a run of 7 to 23 digits.
     */
    public static final Pattern PHONE = Pattern.compile(
            "(((\\+?\\d{1,6}-?\\s?)?(\\d{3,8})-(\\d{3,20})(-(\\d{1,10}))*-(\\d{1,10}))|" +
                    "((\\+\\d{1,6}-?\\s?)?(\\d{3,8})\\s(\\d{3,8})(\\s(\\d{1,}))*\\s(\\d{1,}))|" +
                    "((\\+?\\d{1,6}-?\\s?)?(\\d{3,8})-(\\d{4,20}))|" +
                    "((\\+\\d{1,6}-?\\s?)?(\\d{3,8})\\s(\\d{4,20}))|" +
                    "((\\+?\\d{1,6}-?\\s?)?\\d{7,23}))");

    public static final Pattern IP_ADDRESS = Pattern.compile("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)");
    public static final Pattern EMAIL_ADDRESS = Pattern.compile("[a-z0-9A-Z][a-z0-9A-Z_]*([.-][a-z0-9A-Z_]+)*@([a-z0-9A-Z])+((\\.[a-z0-9A-Z]{2,3}){1,3})");
    public static final Pattern LETTER_NUMBER = Pattern.compile("[a-z0-9A-Z]");
    public static final Pattern WEB_URL = Pattern.compile(Patterns.WEB_URL.toString(), Pattern.CASE_INSENSITIVE);
    /**
     * Inside the class, the question mark is a literal, so letters, whitespace and question marks
     * all match.
     */
    public static final Pattern LETTER_ALL = Pattern.compile("^[A-Za-z\\s?]+$");
    public static final Pattern CAPITAL_LETTER = Pattern.compile("[A-Z]");
    // 中文 CJK 统一表意符号 (0x4E00-0x9FA5)
    public static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * 判断邮箱是否合法
     */
    public static boolean isValidEmail(String email) {
        if (email == null || email.equals(""))
            return false;
        // Uses its own inline pattern rather than EMAIL_ADDRESS, so the two can disagree on the
        // same input.
        return Pattern.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email);
    }

    public static boolean isValidNum(String number) {
        // An empty string matches, because the pattern allows zero digits.
        return Pattern.matches("^[0-9]*$", number);
    }

    public static boolean isValidPhoneNum(String phone) {
        // Only the first character and the length are checked, so any 11-character string starting
        // with 1 passes.
        if(TextUtils.isEmpty(phone) || !phone.startsWith("1") || phone.length() != 11)
            return false;

        return true;
    }

    /**
     * 密码不允许有空格
     */
    public static boolean isInvalidPassword(String password) {
        if (password == null || password.equals(""))
            return true;
        // True when the password contains any whitespace character.
        return password.matches("^(\\s|.*\\s+.*)$");
    }

    /**
     * 判断字符串中是否含有汉字
     */
    public static boolean isContainChinese(String str) {
        // find succeeds if any single character in the range appears anywhere in the string.
        Matcher m = CHINESE.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }
}
