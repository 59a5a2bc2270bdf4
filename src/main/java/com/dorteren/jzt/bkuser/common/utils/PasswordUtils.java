/*
 * Hashes and checks passwords with a per-password salt kept as a prefix of the stored value;
 * verify reads the first 16 characters back as that salt.
 */
package com.dorteren.jzt.bkuser.common.utils;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 密码加盐散列：存储值为16位盐加上sha256(盐+明文)
 */
public class PasswordUtils {

    private static final int SALT_LENGTH = 16;

    public static String generateSaltPassword(String password) {
        return saltPassword(SaltAndTicketUtil.generateSalt(), password);
    }

    public static boolean verify(String password, String saltPassword) {
        // A stored value no longer than the salt cannot hold a hash, so it fails. A valid value is
        // 16 salt characters plus 64 hex characters, or 80 in all.
        if (password == null || saltPassword == null || saltPassword.length() <= SALT_LENGTH) {
            return false;
        }
        String expected = saltPassword(saltPassword.substring(0, SALT_LENGTH), password);
        // Compares the recomputed and stored strings in constant time.
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), saltPassword.getBytes(StandardCharsets.UTF_8));
    }

    private static String saltPassword(String salt, String password) {
        return salt + DigestUtils.sha256Hex(salt + password);
    }
}
