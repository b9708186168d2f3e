package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;

/**
 * One position record (func_id 2007), filled from the reply. Direction "0" is long, "1" short.
 */
public class FmPosition extends IFmBeanData {
    private String InstrumentID;
    private String Direction;
    private int Position;

    public String getInstrumentID() {
        return InstrumentID;
    }

    public String getDirection() {
        return Direction;
    }

    public int getPosition() {
        return Position;
    }
}
