/*
 * Hashes the UTF-8 bytes of a string with MD5 into 32 lowercase hex digits; a null string throws
 * NullPointerException.
 */
package com.ixtano.util.string;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具类
 */
public class SOStringUtil {

    /**
     * MD5摘要，小写十六进制
     */
    public static String Md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into the range 0 to 255, so byte -1
                // prints as ff rather than as a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
