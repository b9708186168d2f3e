package com.talsaza.femas.common.bean;

import java.io.Serializable;

/**
 * The base of the Femas beans.
 */
public abstract class IFmBeanData implements Serializable {

    public abstract static class Builder<T> {
        public abstract T build();
    }
}
