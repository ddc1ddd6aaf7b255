/*
 * Static helpers for blank tests, where null, whitespace and the text null in any case all count
 * as blank. Also provides null-tolerant comparison and conversions for doubles and full-width
 * characters.
 */
package com.bellatro.util;

import java.util.ArrayList;

/**
 * 字符串工具：空值判断、比较与转换
 */
public final class StringUtils {

    static public final String TRIM_REGEX = "^(\\s)*|(\\s)*$"; // 匹配首尾空白
    static public final String EMPTY_STRING = "";
    static public final String NULL_STRING = "null";

    static public final String[] EMPTY_ARRAY = new String[0];

    static public final ArrayList<String> stringList = new ArrayList<String>();

    /**
     * 比较两个字符串是否相等，允许为null
     */
    static public final boolean isEqual(String a, String b) {
        // Null equals only null: with a null and b non-null, b.equals(null) returns false.
        if (a == null) {
            if (b == null) {
                return true;
            }
            return b.equals(a);
        }
        return a.equals(b);
    }

    /**
     * 判断传进来的参数都是blank null则返回true
     */
    static public final boolean isAllBlank(String... args) {
        // An empty argument list returns true; the loop stops at the first non-blank string.
        boolean allBlank = true;
        for (String str : args) {
            allBlank = allBlank && isBlank(str);
            if (!allBlank) {
                break;
            }
        }
        return allBlank;
    }

    /**
     * 如果字符串为null、空白或"null" 则返回true
     */
    static public final boolean isBlank(String str) {
        // The check is case-insensitive after trimming, so NULL with surrounding spaces is blank.
        if (str == null || str.trim().length() == 0 || NULL_STRING.equalsIgnoreCase(str.trim())) {
            return true;
        }
        return false;
    }

    /**
     * 当args中所有的字符串都不为空才会返回true
     */
    static public final boolean isAllNotBlank(String... args) {
        // An empty argument list returns true; the loop stops at the first blank string.
        boolean allNotBlank = true;
        for (String str : args) {
            allNotBlank = allNotBlank && isNotBlank(str);
            if (!allNotBlank) {
                break;
            }
        }
        return allNotBlank;
    }

    /**
     * 不为空则返回true
     */
    static public final boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 如果对象为空,则返回true
     */
    static public final boolean isBlank(Object obj) {
        if (obj == null) {
            return true;
        }
        // Because of String.valueOf, any object whose toString is blank or the text null counts as
        // blank.
        final String str = String.valueOf(obj);
        return isBlank(str);
    }

    /**
     * 调用方法 取反
     */
    static public final boolean isNotBlank(Object obj) {
        return !isBlank(obj);
    }

    /**
     * 将对象转为string类型，为空时返回默认值
     */
    static public final String valueOrDefault(Object obj, String defValue) {
        // For 5 this returns 5; for the text null or a blank string it returns defValue.
        return !isBlank(obj) ? String.valueOf(obj) : defValue;
    }

    /**
     * 将double转为string类型，整数值不带小数部分
     */
    static public final String doubleToString(double doubleValue) {
        // 3.0 gives 3 and 2.5 gives 2.5. NaN and the infinities fail this test because Math.round
        // returns 0 or a long limit, so they print as NaN or Infinity. 1e20 also fails because the
        // rounded long is clamped, so it prints 1.0E20.
        if (Math.round(doubleValue) - doubleValue == 0) {
            return String.valueOf((long) doubleValue);
        }
        return String.valueOf(doubleValue);
    }

    /**
     * 全角字符变半角字符
     *
     * @param str 要转换的字符串
     */
    public static String toHalfWidth(String str) {
        // A null str throws NullPointerException.
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {// 全角空格
                c[i] = (char) 32;
                continue;
            }
            // Codes 65281 to 65374 move down by 65248 to 33 to 126, so full-width A (65313)
            // becomes A (65).
            if (c[i] > 65280 && c[i] < 65375)// 其他全角字符
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }
}
