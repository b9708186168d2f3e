package com.talsaza.femas.common.util;

import com.alibaba.fastjson.JSON;

public class FmFastJsonUtil {
    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }
}
