package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;

/**
 * Super-price tick query (func_id 1174) for one instrument.
 */
public class FmSuperPriceQuery extends IFmBeanData {
    private String InstrumentID;

    public static class Builder extends IFmBeanData.Builder<FmSuperPriceQuery> {
        private final FmSuperPriceQuery query = new FmSuperPriceQuery();

        public Builder instrumentID(String instrumentID) {
            query.InstrumentID = instrumentID;
            return this;
        }

        @Override
        public FmSuperPriceQuery build() {
            return query;
        }
    }
}
