/*
 * Symmetric encryption helpers that turn UTF-8 text into Base64 ciphertext and back, each call
 * building a fresh Cipher from the key string through the shared cipher method.
 */
package com.dorteren.jzt.bkuser.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，结果为Base64文本。同一明文与密钥总得到同一密文，可按密文查询
 */
public class AESUtils {

    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    public static String aesEncrypt(String data, String key) {
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(bytes);
        } catch (Exception e) {
            // Any failure, such as a key of unsupported length or bad padding, is rethrown
            // unchecked with the original cause kept.
            throw new IllegalStateException("AES加密失败", e);
        }
    }

    public static String aesDecrypt(String data, String key) {
        try {
            byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("AES解密失败", e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // The key string's UTF-8 bytes are used directly as the AES key, so they must come to 16,
        // 24 or 32 bytes; for example, a 16-character ASCII key gives AES-128.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
