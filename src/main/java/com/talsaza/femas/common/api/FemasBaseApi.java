package com.talsaza.femas.common.api;

import android.os.Handler;
import android.os.Looper;

/**************************************************************************************************
 * 类描述：基础API，业务令牌与交易在线计时
 **************************************************************************************************/
public class FemasBaseApi {

    private static FemasBaseApi instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 计时结束时关闭所有交易连接
    private final Runnable tradeOnlineTask = () -> FemasTradeApi.getInstance().closeAllConnect();
    private String businessToken;

    public static FemasBaseApi getInstance() {
        if (instance == null) {
            synchronized (FemasBaseApi.class) {
                if (instance == null) {
                    instance = new FemasBaseApi();
                }
            }
        }
        return instance;
    }

    /**
     * 业务令牌，交易连接的 wsToken；未设置时为 null
     */
    public String getBusinessToken() {
        return businessToken;
    }

    public void setBusinessToken(String businessToken) {
        this.businessToken = businessToken;
    }

    /**
     * 设置交易在线时长，到时关闭所有交易连接；再次设置会重新计时
     *
     * @param millis 毫秒
     */
    public void setTradeOnlineTimer(int millis) {
        handler.removeCallbacks(tradeOnlineTask);
        handler.postDelayed(tradeOnlineTask, millis);
    }

    /**
     * 取消交易在线计时
     */
    public void clearTradeOnlineTimer() {
        handler.removeCallbacks(tradeOnlineTask);
    }
}
