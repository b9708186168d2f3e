package com.talsaza.femas.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Base64BitmapDecoder {
    /**
     * Decodes a Base64 image, with or without a "data:image/...;base64," prefix.
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
