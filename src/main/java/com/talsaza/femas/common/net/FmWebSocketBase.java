/*
 * Holds the WebSocket and the main-thread timers that FmWebSocket and its listener share. The
 * heartbeat sends a ping 8 s after the last open or text message, and cancels the socket if no
 * text message follows within another 8 s. The reconnect timer shows the subclass's disconnect tip
 * if no socket has opened reconnectDelay after a reconnect began.
 */
package com.talsaza.femas.common.net;

import android.os.Handler;
import android.os.Looper;

import okhttp3.WebSocket;

abstract class FmWebSocketBase {
    Handler handler;
    Runnable cancelTask;
    Runnable heartbeatTask;
    Runnable reconnectTask;
    private final int heartbeatInterval = 8000;//心跳间隔
    private final int heartbeatTimeout = 8000;//心跳超时
    int reconnectDelay = 2000;//重连 时间 2秒
    boolean reconnecting;//是否已经在重连
    WebSocket webSocket;//webSocket 实例
    boolean shouldConnect;//是否需要连接

    FmWebSocketBase() {
        handler = new Handler(Looper.getMainLooper());
        cancelTask = this::cancelSocket;
        heartbeatTask = this::heartbeat;
        reconnectTask = new ReconnectRunnable(this);
    }

    private void cancelSocket() {
        if (webSocket != null) {
            try {
                webSocket.cancel();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 通过 webSocket 做socket 心跳
     */
    private void heartbeat() {
        sendPing();
        handler.postDelayed(cancelTask, heartbeatTimeout);//超时仍未收到消息时取消连接
    }

    /**
     * 发送心跳包
     */
    private void sendPing() {
        if (webSocket != null) {
            try {
                webSocket.send("{\"func_id\":999 ,\"request_id\":222}");
            } catch (Exception ignored) {
            }
        }
    }

    void resetHeartbeat() {
        handler.removeCallbacks(heartbeatTask);
        handler.removeCallbacks(cancelTask);
        // After close nulls the socket, no new heartbeat starts.
        if (webSocket != null)
            handler.postDelayed(heartbeatTask, heartbeatInterval);//间隔一段时间后发送心跳包
    }

    /**
     * 延迟检查重连状态，仍在重连时提示断开
     */
    void scheduleReconnect() {
        // Arms the tip timer once per reconnect: reconnecting stays true until the listener's
        // onOpen clears it, so later calls return here.
        if (reconnecting || !shouldConnect || webSocket == null) return;
        reconnecting = true;
        handler.postDelayed(reconnectTask, reconnectDelay);
    }

    abstract void notifyDisconnect();

    /**
     * 关闭当前webSocket连接
     */
    synchronized void close() {
        // Clearing shouldConnect and nulling webSocket makes a pending doReconnect, and the
        // listener's isCurrent check, do nothing.
        shouldConnect = false;
        if (webSocket != null) {
            try {
                webSocket.cancel();
                webSocket = null;
            } catch (Exception ignored) {
            }
        }
        if (handler != null) {
            handler.removeCallbacks(heartbeatTask);
            handler.removeCallbacks(cancelTask);
        }
    }
}
