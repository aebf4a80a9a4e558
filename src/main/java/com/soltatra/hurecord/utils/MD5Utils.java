/*
 * Hashes a string with MD5 over its UTF-8 bytes and writes each of the 16 digest bytes as two hex
 * digits, 32 characters in all; null is hashed as the empty string.
 */
package com.soltatra.hurecord.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex, used to name downloaded files after their url.
 */
public class MD5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getMD5Str(String str) {
        if (str == null) {
            str = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The high half of the byte comes first. The shift keeps the sign of a negative
                // byte, so & 0x0f cuts it back to four bits: 0xA7 gives "a" then "7".
                out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
