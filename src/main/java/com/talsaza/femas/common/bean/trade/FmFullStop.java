package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;

/**
 * One stop-loss record (func_id 2080), filled from the reply. OrderStatus 0 is still waiting, 1
 * has been triggered.
 */
public class FmFullStop extends IFmBeanData {
    private String InstrumentID;
    private double StopPrice;
    private int Volume;
    private int OrderStatus;

    public String getInstrumentID() {
        return InstrumentID;
    }

    public double getStopPrice() {
        return StopPrice;
    }

    public int getVolume() {
        return Volume;
    }

    public int getOrderStatus() {
        return OrderStatus;
    }
}
