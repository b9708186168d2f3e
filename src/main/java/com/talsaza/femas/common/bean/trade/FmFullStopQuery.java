package com.talsaza.femas.common.bean.trade;

import com.talsaza.femas.common.bean.IFmBeanData;

/**
 * Stop-loss query (func_id 1080). Type picks which records the caller gets back: all, the ones
 * not yet triggered (OrderStatus 0) or the done ones (OrderStatus 1).
 */
public class FmFullStopQuery extends FmTradeQuery {
    public static final int FEMAS_FULL_STOP_TYPE_ALL = 0;
    public static final int FEMAS_FULL_STOP_TYPE_NO = 1;
    public static final int FEMAS_FULL_STOP_TYPE_DONE = 2;

    private int Type;

    public int getType() {
        return Type;
    }

    public static class Builder extends IFmBeanData.Builder<FmFullStopQuery> {
        private final FmFullStopQuery query = new FmFullStopQuery();

        public Builder type(int type) {
            query.Type = type;
            return this;
        }

        @Override
        public FmFullStopQuery build() {
            return query;
        }
    }
}
