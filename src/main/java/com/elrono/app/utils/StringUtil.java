package com.elrono.app.utils;

public class StringUtil {

    /** 返回该文本, 为 null 时返回 "" */
    public static String isStringEmpty(String str) {
        return str == null ? "" : str;
    }
}
