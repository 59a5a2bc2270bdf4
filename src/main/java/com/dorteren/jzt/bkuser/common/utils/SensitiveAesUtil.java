package com.dorteren.jzt.bkuser.common.utils;

import com.dorteren.jzt.bkuser.common.constant.JztBkUserConstant;

public class SensitiveAesUtil {

    /**
     * Decrypt the data
     * @param data The data which is encrypted
     * @return The decrypted data
     */
    public static String decrypt(String data) {
        return AESUtils.aesDecrypt(data, JztBkUserConstant.SENSITIVE_INFO_AES_KEY);
    }

    /**
     * Encrypt the data
     * @param data
     * @return The encrypted data
     */
    public static String encrypt(String data) {
        return AESUtils.aesEncrypt(data, JztBkUserConstant.SENSITIVE_INFO_AES_KEY);
    }
}
