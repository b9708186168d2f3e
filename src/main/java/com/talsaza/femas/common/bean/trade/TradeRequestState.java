/*
 * Tracks one trade request. Its request id, function id and listener are fixed at construction,
 * while result beans accumulate in a list and a current bean can be swapped in.
 */
package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;
import com.talsaza.femas.common.interfaces.IFmTradeListener;

import java.util.ArrayList;
import java.util.List;

public class TradeRequestState {
    private final int requestId;
    private final IFmTradeListener listener;
    private final int funcId;
    private List<IFmBeanData> beans;
    private IFmBeanData currentBean;

    public TradeRequestState(int requestId, int funcId, IFmTradeListener listener) {
        this.requestId = requestId;
        this.listener = listener;
        this.funcId = funcId;
        beans = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy, so callers add results by mutating it directly.
     */
    public List<IFmBeanData> getBeans() {
        return beans;
    }

    public void setCurrentBean(IFmBeanData currentBean) {
        this.currentBean = currentBean;
    }

    public int getFuncId() {
        return funcId;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * Null until setCurrentBean is first called.
     */
    public IFmBeanData getCurrentBean() {
        return currentBean;
    }

    public IFmTradeListener getListener() {
        return listener;
    }
}
