/*
 * Holds version details for an app build, together with host settings and a list of trade
 * instruments, built through a nested builder. The builder takes the version string, release time
 * and version number up front. Optional values are added by chained calls, and build() then copies
 * everything into a new instance. After construction only the release time and version number can
 * change, through their setters; all other fields are final.
 */
package com.talsaza.femas.common.bean;

import java.util.List;

public class FmAppVersionInfo extends IFmBeanData {
    private final String ip_detail;
    private final String ip_query;
    private final List<String> ip_config;
    private final String ip_push;
    private final String ip_warn;
    private final String platform;
    private final String currentVersion;
    private final List<FmTradeInstrument> tradeInstrumentList;
    private final boolean isFirstInstall;
    /**
     * Not final, unlike the fields above, so setCurrentReleaseTime and setCurrentVersionNum can
     * overwrite the values given to the builder.
     */
    private String currentReleaseTime;
    private int currentVersionNum;

    /**
     * Private, so instances come only from Builder.build(); each builder field is assigned as is,
     * so lists keep the same reference the caller passed in.
     */
    private FmAppVersionInfo(Builder builder) {
        platform = builder.platform;
        currentVersion = builder.currentVersion;
        currentReleaseTime = builder.currentReleaseTime;
        currentVersionNum = builder.currentVersionNum;
        tradeInstrumentList = builder.tradeInstrumentList;
        isFirstInstall = builder.isFirstInstall;
        ip_push = builder.ip_push;
        ip_query = builder.ip_query;
        ip_config = builder.ip_config;
        ip_detail = builder.ip_detail;
        ip_warn = builder.ip_warn;
    }

    public void setCurrentReleaseTime(String currentReleaseTime) {
        this.currentReleaseTime = currentReleaseTime;
    }

    public void setCurrentVersionNum(int currentVersionNum) {
        this.currentVersionNum = currentVersionNum;
    }

    public static class Builder extends IFmBeanData.Builder<FmAppVersionInfo> {
        private final String currentVersion;
        private final String currentReleaseTime;
        private final int currentVersionNum;
        private String platform;
        private String ip_detail;
        private String ip_query;
        private List<String> ip_config;
        private String ip_push;
        private String ip_warn;
        private List<FmTradeInstrument> tradeInstrumentList;
        private boolean isFirstInstall;

        /**
         * Leaves platform null unless platform() is called later; isFirstInstall stays false
         * unless set.
         */
        public Builder(String currentVersion, String currentReleaseTime, int currentVersionNum) {
            this.currentVersion = currentVersion;
            this.currentReleaseTime = currentReleaseTime;
            this.currentVersionNum = currentVersionNum;
        }

        /**
         * Same as the three-argument form but also sets platform, which platform() can still
         * replace before build().
         */
        public Builder(String platform, String currentVersion, String currentReleaseTime, int currentVersionNum) {
            this.platform = platform;
            this.currentVersion = currentVersion;
            this.currentReleaseTime = currentReleaseTime;
            this.currentVersionNum = currentVersionNum;
        }

        @Override
        public FmAppVersionInfo build() {
            return new FmAppVersionInfo(this);
        }

        public Builder ipConfig(List<String> ip_config) {
            this.ip_config = ip_config;
            return this;
        }

        public Builder ipDetail(String ip_detail) {
            this.ip_detail = ip_detail;
            return this;
        }

        public Builder ipPush(String ip_push) {
            this.ip_push = ip_push;
            return this;
        }

        public Builder ipQuery(String ip_query) {
            this.ip_query = ip_query;
            return this;
        }

        public Builder ipWarn(String ip_warn) {
            this.ip_warn = ip_warn;
            return this;
        }

        public Builder isFirstInstall(boolean isFirstInstall) {
            this.isFirstInstall = isFirstInstall;
            return this;
        }

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder tradeInstrumentList(List<FmTradeInstrument> tradeInstrumentList) {
            this.tradeInstrumentList = tradeInstrumentList;
            return this;
        }
    }
}
