package com.dorteren.jzt.bkuser.common.utils;

import com.dorteren.jzt.bkuser.common.constant.JztBkUserConstant;

public class SensitiveAesUtil {

    /**
     * Decrypt the data
     * @param data The data which is encrypted
     * @return The decrypted data
     */
    public static String decrypt(String data) {
        String decryptData = AESUtils.aesDecrypt(data, JztBkUserConstant.SENSITIVE_INFO_AES_KEY);
        return decryptData;
    }

    /**
     * Encrypt the data
     * @param data
     * @return The encrypted data
     */
    public static String encrypt(String data) {
        String encryptData = AESUtils.aesEncrypt(data, JztBkUserConstant.SENSITIVE_INFO_AES_KEY);
        return encryptData;
    }
}
