package com.talsaza.femas.common.interfaces;

public interface IConfirmCallback {
    void callBack(boolean confirmed);
}
