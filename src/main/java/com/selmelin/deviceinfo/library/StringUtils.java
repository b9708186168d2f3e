/*
 * Null-tolerant string helpers for building the device fingerprint: truncate and takeLast return
 * null or empty input unchanged, while orDefault and join replace null or empty text with a
 * default.
 */
package com.selmelin.deviceinfo.library;

import android.text.TextUtils;

class StringUtils {
    /**
     * join strings
     */
    public static String join(CharSequence delimiter, String[] tokens) {
        // Null or empty tokens add nothing between delimiters, so ['a', null, 'c'] joined with '@'
        // gives 'a@@c'.
        final int length = tokens.length;
        if (length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(orDefault(tokens[0], ""));
        for (int i = 1; i < length; i++) {
            sb.append(delimiter);
            sb.append(orDefault(tokens[i], ""));
        }
        return sb.toString();
    }

    /**
     * truncate a string to specify length
     */
    public static String truncate(final String text, final int maxLen) {
        // Returns null for null and '' for '', so callers still see null; ('abcdef', 3) gives
        // 'abc'.
        if (TextUtils.isEmpty(text)) return text;
        if (text.length() > maxLen) {
            return text.substring(0, maxLen);
        } else {
            return text;
        }
    }

    public static String orDefault(final String text, final String defaultValue) {
        // Empty text counts as absent too, so ('', 'x') gives 'x'.
        if (TextUtils.isEmpty(text)) return defaultValue;
        return text;
    }

    public static String takeLast(String text, int len) {
        if (TextUtils.isEmpty(text)) return text;
        int strLen = text.length();
        // Keeps the last len characters: ('0123456789012', 11) gives '23456789012'.
        if (strLen > len) {
            return text.substring(strLen - len, strLen);
        } else {
            return text;
        }
    }
}
