/*
 * Carries app configuration that cannot change once built: analytics and update keys, an update
 * host, three service URLs and three flags. Values are collected on the nested builder through
 * chained calls. build() then copies them into final fields that the getters read.
 */
package com.talsaza.femas.common.bean;

public class FmBaseConfig extends IFmBeanData {
    private final String countlyKey;
    private final String appUpdateHost;
    private final String appUpdateKey;
    private final String appUpdateSecret;
    private final boolean isAutoCheckUpdate;
    private final boolean isDevEnvironment;
    private final boolean enableDebug;
    private final String tradeUrl;
    private final String queryUrl;
    private final String conditionUrl;

    /**
     * Private, so construction goes through Builder.build(); fields are copied once and cannot
     * change afterwards.
     */
    private FmBaseConfig(Builder builder) {
        countlyKey = builder.countlyKey;
        appUpdateHost = builder.appUpdateHost;
        appUpdateKey = builder.appUpdateKey;
        appUpdateSecret = builder.appUpdateSecret;
        isAutoCheckUpdate = builder.isAutoCheckUpdate;
        isDevEnvironment = builder.isDevEnvironment;
        enableDebug = builder.enableDebug;
        tradeUrl = builder.tradeUrl;
        queryUrl = builder.queryUrl;
        conditionUrl = builder.conditionUrl;
    }

    /**
     * Getters return exactly what the builder held at build time, including null for any string
     * never set.
     */
    public String getAppUpdateHost() {
        return appUpdateHost;
    }

    public String getAppUpdateKey() {
        return appUpdateKey;
    }

    public String getAppUpdateSecret() {
        return appUpdateSecret;
    }

    public String getConditionUrl() {
        return conditionUrl;
    }

    public String getCountlyKey() {
        return countlyKey;
    }

    public String getQueryUrl() {
        return queryUrl;
    }

    public String getTradeUrl() {
        return tradeUrl;
    }

    /**
     * Returns false unless the builder's isAutoCheckUpdate(true) was called, since the builder
     * field starts at the boolean default.
     */
    public boolean isAutoCheckUpdate() {
        return isAutoCheckUpdate;
    }

    /**
     * Like the other flags, reports the value passed to the builder, false by default.
     */
    public boolean isDevEnvironment() {
        return isDevEnvironment;
    }

    public boolean isEnableDebug() {
        return enableDebug;
    }

    /**
     * Has no constructor arguments, so every setting is optional: strings left unset build as null
     * and flags as false.
     */
    public static class Builder extends IFmBeanData.Builder<FmBaseConfig> {
        private String countlyKey;
        private String appUpdateHost;
        private String appUpdateKey;
        private String appUpdateSecret;
        private boolean isAutoCheckUpdate;
        private boolean isDevEnvironment;
        private boolean enableDebug;
        private String tradeUrl;
        private String queryUrl;
        private String conditionUrl;


        /**
         * Each setter stores its argument and returns this builder so calls can be chained before
         * build(); calling one twice keeps the last value.
         */
        public Builder appUpdateHost(String appUpdateHost) {
            this.appUpdateHost = appUpdateHost;
            return this;
        }

        public Builder appUpdateKey(String appUpdateKey) {
            this.appUpdateKey = appUpdateKey;
            return this;
        }

        public Builder appUpdateSecret(String appUpdateSecret) {
            this.appUpdateSecret = appUpdateSecret;
            return this;
        }

        @Override
        public FmBaseConfig build() {
            return new FmBaseConfig(this);
        }

        public Builder conditionUrl(String conditionUrl) {
            this.conditionUrl = conditionUrl;
            return this;
        }

        public Builder countlyKey(String countlyKey) {
            this.countlyKey = countlyKey;
            return this;
        }

        public Builder enableDebug(boolean enableDebug) {
            this.enableDebug = enableDebug;
            return this;
        }

        public Builder isAutoCheckUpdate(boolean isAutoCheckUpdate) {
            this.isAutoCheckUpdate = isAutoCheckUpdate;
            return this;
        }

        public Builder isDevEnvironment(boolean isDevEnvironment) {
            this.isDevEnvironment = isDevEnvironment;
            return this;
        }

        public Builder queryUrl(String queryUrl) {
            this.queryUrl = queryUrl;
            return this;
        }

        public Builder tradeUrl(String tradeUrl) {
            this.tradeUrl = tradeUrl;
            return this;
        }
    }
}
