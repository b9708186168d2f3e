/*
 * Hashes text to an MD5 hex string with one static call, keeping no shared state between calls.
 */
package org.syvarel.hybridx.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    /**
     * MD5 of the text as 32 lower-case hex chars, or "" if MD5 is unavailable.
     */
    public static String hash(String text) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            for (byte b : messageDigest.digest(text.getBytes())) {
                // b & 0xff turns the signed byte into 0 to 255, so -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        return sb.toString();
    }
}
