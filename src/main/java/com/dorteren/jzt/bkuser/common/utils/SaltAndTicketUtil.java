package com.dorteren.jzt.bkuser.common.utils;

import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * SaltAndTicketUtil
 **/
public class SaltAndTicketUtil {

    /**
     * Generate a salt
     * @return Salt
     */
    public static String generateSalt() {
        return UUID.randomUUID().toString().substring(0, 16);
    }

    /**
     * Generate a ticket
     * @param value The value
     * @param salt Salt
     * @return Ticket
     */
    public static String generateTicket(String value, String salt) {
        return DigestUtils.sha256Hex(DigestUtils.sha256Hex(value) + salt);
    }
}
