/*
 * Generates random 10-character passwords from an alphabet with no I, O, l, o, 0 or 1, using
 * SecureRandom both to pick characters and to shuffle them.
 */
package com.dorteren.jzt.bkuser.common.utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 随机密码：10位，至少含一个大写字母、一个小写字母和一个数字，符合REGEX_PASSWORD
 */
public class PasswordGenerateUtil {

    private static final String UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String LOWER = "abcdefghijkmnpqrstuvwxyz";
    private static final String DIGIT = "23456789";
    private static final int LENGTH = 10;

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomPassword() {
        String all = UPPER + LOWER + DIGIT;
        List<Character> chars = new ArrayList<>(LENGTH);
        // One character forced from each class guarantees the mix; the loop then fills the other
        // seven positions from the combined set.
        chars.add(pick(UPPER));
        chars.add(pick(LOWER));
        chars.add(pick(DIGIT));
        while (chars.size() < LENGTH) {
            chars.add(pick(all));
        }
        // Shuffling moves the three forced characters out of the first three places, so no
        // position has a known class.
        Collections.shuffle(chars, RANDOM);
        StringBuilder sb = new StringBuilder(LENGTH);
        chars.forEach(sb::append);
        return sb.toString();
    }

    private static char pick(String source) {
        return source.charAt(RANDOM.nextInt(source.length()));
    }
}
