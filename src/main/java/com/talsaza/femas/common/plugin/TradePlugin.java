/*
 * Lets the web layer set a trade online timer on FemasBaseApi through funcId "1001", with params
 * in minutes, and clears that timer when the plugin is destroyed.
 */
package com.talsaza.femas.common.plugin;

import com.talsaza.femas.common.api.FemasBaseApi;
import com.talsaza.femas.common.util.DebugLog;

import org.syvarel.hybridx.plugin.Plugin;
import org.syvarel.hybridx.plugin.PluginCallContext;

/**
 * 跟交易、交易设置有关的插件
 */
public class TradePlugin implements Plugin {
    private static final String TAG = "TradePlugin";

    @Override
    public void execute(PluginCallContext callContext, String funcId, String params) {
        DebugLog.debug(TAG, "execute: " + funcId);
        switch (funcId) {
            case "1001":
                setTradeTimer(params);
                break;
        }
    }

    @Override
    public void destroy() {
        clearTradeTimer();
        DebugLog.debug(TAG, "destroy.");
    }

    private void clearTradeTimer() {
        FemasBaseApi.getInstance().clearTradeOnlineTimer();
    }

    private void setTradeTimer(String params) {
        try {
            // Example: "5" gives 5 * 60 * 1000 = 300000 ms; non-numeric params throw here and the
            // catch leaves the timer unchanged with no callback.
            int millis = Integer.parseInt(params) * 60 * 1000;
            FemasBaseApi.getInstance().setTradeOnlineTimer(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
