/*
 * Read-only record of one instrument's exchange, product id, price tick, tick length and volume
 * multiple, all kept as strings; with no setters or constructor here, fields stay null unless
 * filled elsewhere.
 */
package com.talsaza.femas.common.bean;

public class FmTradeInstrument extends IFmBeanData {
    private String exchangeId;
    private String priceTick;
    private String priceTickLength;
    private String productID;
    private String volumeMultiple;

    public String getExchangeId() {
        return exchangeId;
    }

    public String getPriceTick() {
        return priceTick;
    }

    public String getPriceTickLength() {
        return priceTickLength;
    }

    public String getProductID() {
        return productID;
    }

    public String getVolumeMultiple() {
        return volumeMultiple;
    }
}
