package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;

/**
 * Max order number query (func_id 1016, answered as 1018 with MaxVolume). Direction and
 * OffsetFlag as in FmTradeOrder.
 */
public class FmMaxOrderNumQuery extends IFmBeanData {
    private String InstrumentID;
    private String Direction;
    private String OffsetFlag;
    private double LimitPrice;

    public static class Builder extends IFmBeanData.Builder<FmMaxOrderNumQuery> {
        private final FmMaxOrderNumQuery query = new FmMaxOrderNumQuery();

        public Builder instrumentID(String instrumentID) {
            query.InstrumentID = instrumentID;
            return this;
        }

        public Builder direction(String direction) {
            query.Direction = direction;
            return this;
        }

        public Builder offsetFlag(String offsetFlag) {
            query.OffsetFlag = offsetFlag;
            return this;
        }

        public Builder limitPrice(double limitPrice) {
            query.LimitPrice = limitPrice;
            return this;
        }

        @Override
        public FmMaxOrderNumQuery build() {
            return query;
        }
    }
}
