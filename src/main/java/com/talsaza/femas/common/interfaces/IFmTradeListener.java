package com.talsaza.femas.common.interfaces;

public interface IFmTradeListener {
    void callBack(boolean success, Object data);
}
