/*
 * Converts between non-negative integers and base-62 strings, using the position of a character in
 * digits as its digit value. Encoding takes remainders by 62 from the lowest digit upward and then
 * reverses them. Decoding folds the characters left to right, so the two round-trip for positive
 * values: 62 gives "ba" and "ba" gives 1*62+0 = 62.
 */
package com.dw.btime.core.utils;

public class ShortUrlUtil {
    private static String digits = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static String convertLongTo62(long id) {
        StringBuilder sb = new StringBuilder();
        // Zero or a negative id skips the loop and yields an empty string.
        while (id > 0) {
            int remainder = (int) (id % 62);
            sb.append(digits.charAt(remainder));
            id = id / 62;
        }
        return sb.reverse().toString();
    }

    public static long convert62ToLong(String id) {
        int size = id.length();
        long result = 0;
        for (int i = 0; i < size; i++) {
            // 用字典中的下标乘以62的k次方，最后相加得到10进制数
            result = result * 62 + digits.indexOf(id.charAt(i));
        }
        return result;
    }

    public static String convertIntegerTo62(int id) {
        return convertLongTo62(id);
    }

    public static int convert62ToInteger(String id) {
        // The cast keeps only the low 32 bits of the long result.
        return (int) convert62ToLong(id);
    }
}
