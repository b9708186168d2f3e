/*
 * Keeps one OkHttp WebSocket open to the url given to init, sends beans to it as JSON text, and
 * reconnects after the current socket closes or fails. init clears any earlier connection through
 * the base close, stores url, protocol and listener, then calls connect. On a close or failure,
 * scheduleReconnect sets shouldConnect and posts doReconnect on the main-thread handler after
 * reconnectDelay. doReconnect then arms the base's disconnect-tip timer and connects again.
 */
package com.talsaza.femas.common.net;

import androidx.annotation.NonNull;

import com.talsaza.femas.common.bean.IFmBeanData;
import com.talsaza.femas.common.interfaces.IFmSocketListener;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.common.util.FmStringUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FmWebSocket extends FmWebSocketBase {
    static final String TAG = "FmWebSocket";
    private String url;//webSocket 连接地址
    private String protocol;//Sec-WebSocket-Protocol 请求头的值
    IFmSocketListener listener;
    byte socketType;

    public FmWebSocket() {
    }

    private synchronized void connect() {
        if (FmStringUtil.isNullOrEmpty(url)) return;
        // Skips when a socket exists and no reconnect is pending; init's base close nulls
        // webSocket first, so a connect from init always passes.
        if (webSocket != null && !shouldConnect) return;
        // Read before shouldConnect is cleared, so a reconnect's listener reports onReconnectOpen,
        // not onOpen.
        final boolean isReconnect = shouldConnect;
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(5, TimeUnit.SECONDS)//设置超时时间
                .writeTimeout(5, TimeUnit.SECONDS)//设置写入超时时间
                .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
                .build();
        Request.Builder req = new Request.Builder().url(url);
        if (FmStringUtil.isNotEmpty(protocol))
            req.header("Sec-WebSocket-Protocol", protocol);
        shouldConnect = false;
        // The socket being replaced is cancelled, so only one stays open.
        if (webSocket != null)
            webSocket.cancel();
        webSocket = client.newWebSocket(req.build(), new FmWebSocketListener(this, isReconnect));
        client.dispatcher().executorService().shutdown();
    }

    private void doReconnect() {
        if (shouldConnect && webSocket != null) {
            // Runs while shouldConnect is still true, as the base method requires; connect clears
            // it after.
            super.scheduleReconnect();
            connect();
        }
    }

    @Override
    void scheduleReconnect() {
        // Returns when a reconnect is already pending or the socket was closed, so repeated close
        // and failure callbacks post doReconnect only once.
        if (shouldConnect || webSocket == null) return;
        shouldConnect = true;
        handler.postDelayed(this::doReconnect, reconnectDelay);
    }

    @Override
    void notifyDisconnect() {
        if (listener != null)
            listener.showDisconnectTip(socketType);
    }

    /**
     * 关闭当前webSocket连接
     */
    @Override
    public synchronized void close() {
        super.close();
        listener = null;
        url = null;
        protocol = null;
    }

    public void init(byte socketType, @NonNull String url, String protocol, IFmSocketListener listener) {
        this.socketType = socketType;
        init(url, protocol, listener);
    }

    /**
     * 初始化 webSocket 连接地址并开始连接
     */
    public synchronized void init(@NonNull String url, String protocol, IFmSocketListener listener) {
        if (FmStringUtil.isNullOrEmpty(url)) return;
        super.close();
        this.url = url;
        this.protocol = protocol;
        if (this.listener != null && this.listener != listener) {
            this.listener = null;
        }
        this.listener = listener;
        connect();
    }

    /**
     * False for a null bean, no socket or any exception; otherwise OkHttp's send result.
     */
    public synchronized boolean sendRequest(IFmBeanData bean) {
        if (bean == null) return false;
        try {
            String json = FmGsonUtil.toJson(bean);
            if (webSocket != null) {
                return webSocket.send(json);
            }
        } catch (Exception e) {
        }
        return false;
    }
}
