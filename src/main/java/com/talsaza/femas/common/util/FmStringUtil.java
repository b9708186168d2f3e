package com.talsaza.femas.common.util;

import java.util.concurrent.atomic.AtomicInteger;

public class FmStringUtil {
    private static final AtomicInteger ATOMIC_ID = new AtomicInteger();

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * A new request id on each call.
     */
    public static int getAtomicId() {
        return ATOMIC_ID.incrementAndGet();
    }
}
