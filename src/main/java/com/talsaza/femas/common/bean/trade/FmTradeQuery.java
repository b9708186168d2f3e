package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;

/**
 * Query condition for options, positions, stop-loss records and close-yesterday-first settings.
 * A null InstrumentID asks for every record.
 */
public class FmTradeQuery extends IFmBeanData {
    private String InstrumentID;

    public static class Builder extends IFmBeanData.Builder<FmTradeQuery> {
        private final FmTradeQuery query = new FmTradeQuery();

        public Builder instrumentID(String instrumentID) {
            query.InstrumentID = instrumentID;
            return this;
        }

        @Override
        public FmTradeQuery build() {
            return query;
        }
    }
}
