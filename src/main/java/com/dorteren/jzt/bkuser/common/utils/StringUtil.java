/*
 * String helpers: the emptiness checks treat null like the empty string, and getUUId gives a
 * random UUID as 32 hex characters.
 */
package com.dorteren.jzt.bkuser.common.utils;

import java.util.UUID;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 不带横线的UUID
     */
    public static String getUUId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
