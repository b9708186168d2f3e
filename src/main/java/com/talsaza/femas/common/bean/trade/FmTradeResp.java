/*
 * Holds one trade response: a data string, an error code, an error id and message, a function id,
 * a request id and two last-packet indicators, each with a getter and setter. It extends
 * IFmBeanData and uses a fastjson annotation for one field name.
 */
package com.talsaza.femas.common.bean.trade;

import com.alibaba.fastjson.annotation.JSONField;
import com.talsaza.femas.common.bean.IFmBeanData;

public class FmTradeResp extends IFmBeanData {
    private String data;
    private String errorCode;
    private int error_id;
    private String error_msg;
    private int func_id;
    /**
     * Binds the JSON key IsLast to this field, kept separate from is_last below, so a response may
     * fill either one.
     */
    @JSONField(name = "IsLast")
    private int IsLast;
    /**
     * Both indicators are int and default to 0 when their keys are absent.
     */
    private int is_last;
    private int request_id;

    public String getData() {
        return data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getError_id() {
        return error_id;
    }

    public String getError_msg() {
        return error_msg;
    }

    public int getFunc_id() {
        return func_id;
    }

    public int getIsLast() {
        return IsLast;
    }

    public int getIs_last() {
        return is_last;
    }

    public int getRequest_id() {
        return request_id;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setError_id(int error_id) {
        this.error_id = error_id;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setFunc_id(int func_id) {
        this.func_id = func_id;
    }

    public void setIsLast(int IsLast) {
        this.IsLast = IsLast;
    }

    public void setIs_last(int is_last) {
        this.is_last = is_last;
    }

    public void setRequest_id(int request_id) {
        this.request_id = request_id;
    }

}
