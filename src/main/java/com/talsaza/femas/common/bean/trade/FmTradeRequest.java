package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;

/**
 * One request frame to the trade counter, sent as {"func_id", "request_id", "data"} like the
 * heartbeat. A request without a bean leaves "data" out.
 */
public class FmTradeRequest extends IFmBeanData {
    private int func_id;
    private int request_id;
    private IFmBeanData data;

    public FmTradeRequest(int funcId, int requestId) {
        this(funcId, requestId, null);
    }

    public FmTradeRequest(int funcId, int requestId, IFmBeanData data) {
        this.func_id = funcId;
        this.request_id = requestId;
        this.data = data;
    }

    public int getFunc_id() {
        return func_id;
    }

    public int getRequest_id() {
        return request_id;
    }

    public IFmBeanData getData() {
        return data;
    }
}
