/*
 * Builds random strings of a given length from a fixed alphabet, each character drawn on its own
 * from one shared SecureRandom.
 */
package com.lorsadex.mobile.utils;

import java.security.SecureRandom;

public class RandomUtils {
    private static final SecureRandom random = new SecureRandom();

    private static String generate(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(n) is uniform over 0 to n-1, so each letter has a 1 in 26 chance and each
            // digit 1 in 10. A length of 0 or less gives an empty string.
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static String generateLowerString(int length) {
        return generate("abcdefghijklmnopqrstuvwxyz", length);
    }

    public static String generateNumberString(int length) {
        return generate("0123456789", length);
    }
}
