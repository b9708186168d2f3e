package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;

/**
 * An order (func_id 1003). Direction "0" buys, "1" sells; OffsetFlag "0" opens, "1" closes.
 * Fields stay null, or 0, unless set through the Builder.
 */
public class FmTradeOrder extends IFmBeanData {
    private String InstrumentID;
    private String Direction;
    private String OffsetFlag;
    private double LimitPrice;
    private int Volume;

    public static class Builder extends IFmBeanData.Builder<FmTradeOrder> {
        private final FmTradeOrder order = new FmTradeOrder();

        public Builder instrumentID(String instrumentID) {
            order.InstrumentID = instrumentID;
            return this;
        }

        public Builder direction(String direction) {
            order.Direction = direction;
            return this;
        }

        public Builder offsetFlag(String offsetFlag) {
            order.OffsetFlag = offsetFlag;
            return this;
        }

        public Builder limitPrice(double limitPrice) {
            order.LimitPrice = limitPrice;
            return this;
        }

        public Builder volume(int volume) {
            order.Volume = volume;
            return this;
        }

        @Override
        public FmTradeOrder build() {
            return order;
        }
    }
}
