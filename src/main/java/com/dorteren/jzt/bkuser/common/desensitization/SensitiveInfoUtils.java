/*
 * Masks a value for logs as the first 8 of the 32 hex characters of its MD5 digest, so equal
 * values give equal tokens.
 */
package com.dorteren.jzt.bkuser.common.desensitization;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 敏感信息脱敏
 */
public class SensitiveInfoUtils {

    public enum SensitiveType {
        EMAIL
    }

    /**
     * 以值的散列前8位代替原值，日志中可区分不同的值而不显示原值
     */
    public static String token(String value) {
        return DigestUtils.md5Hex(value).substring(0, 8);
    }
}
