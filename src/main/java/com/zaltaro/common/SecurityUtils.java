/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex digits, wrapping any exception in a
 * RuntimeException.
 */
package com.zaltaro.common;

import java.security.MessageDigest;

public class SecurityUtils {

    /**
     * 字符串的MD5值(32位小写十六进制)
     */
    public static String getMD5Str(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest(str.getBytes("UTF-8"))) {
                // A negative byte such as -1 prints as ff, because Formatter adds 256 to negative
                // Byte values.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
