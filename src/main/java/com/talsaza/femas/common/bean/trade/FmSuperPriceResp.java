package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;

import java.util.List;

/**
 * Super-price reply (func_id 1174): the ticks above or below the price an order may go, null when
 * the reply carries no list.
 */
public class FmSuperPriceResp extends IFmBeanData {
    private String InstrumentID;
    private List<Integer> SuperList;

    public String getInstrumentID() {
        return InstrumentID;
    }

    public List<Integer> getSuperList() {
        return SuperList;
    }
}
