package com.tencent.mtt.spcialcall;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SpecialCallUtility {

    /**
     * The 16-byte MD5 digest of data, or null when the platform has no MD5.
     */
    public static byte[] getMD5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Two uppercase hex digits a byte; "" for null.
     */
    public static String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }
}
