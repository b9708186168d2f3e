/*
 * Forwards OkHttp callbacks for one socket made by FmWebSocket.connect. Messages go to the
 * FmWebSocket's current IFmSocketListener tagged with socketType, while closing, close and failure
 * events ask it to schedule a reconnect. isReconnect is fixed at creation and picks whether
 * opening is reported as onOpen or onReconnectOpen. Opening also stops the disconnect-tip timer
 * and restarts the heartbeat.
 */
package com.talsaza.femas.common.net;

import androidx.annotation.Nullable;

import com.talsaza.femas.common.interfaces.IFmSocketListener;
import com.talsaza.femas.common.util.DebugLog;

import androidx.annotation.NonNull;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * webSocket 连接 listener 类
 */
class FmWebSocketListener extends WebSocketListener {
    final FmWebSocket socket;
    final boolean isReconnect;

    FmWebSocketListener(FmWebSocket socket, boolean isReconnect) {
        super();
        this.socket = socket;
        this.isReconnect = isReconnect;
    }

    @Override
    public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
        super.onClosed(webSocket, code, reason);
        DebugLog.debug(FmWebSocket.TAG, "onClosed: code = " + code + ",reason = " + reason);
        // Only reached for the current socket; when onClosing already scheduled a reconnect, the
        // shouldConnect check in scheduleReconnect ignores this one.
        if (isCurrent(webSocket))
            socket.scheduleReconnect();
    }

    @Override
    public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
        super.onClosing(webSocket, code, reason);
        DebugLog.debug(FmWebSocket.TAG, "onClosing: code = " + code + ",reason = " + reason);
        if (isCurrent(webSocket))
            socket.scheduleReconnect();
    }

    @Override
    public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, @Nullable Response response) {
        super.onFailure(webSocket, t, response);
        DebugLog.debug(FmWebSocket.TAG, "onFailure: response = " + response + ",t=" + t.getMessage());
        // After close nulls the field, or connect stores a newer socket, this socket's failure is
        // not current and starts no reconnect.
        if (isCurrent(webSocket))
            socket.scheduleReconnect();
    }

    /**
     * Only the socket that FmWebSocket holds now may start a reconnect; one it has replaced or
     * closed may not. connect holds the lock until the new socket is stored.
     */
    private boolean isCurrent(WebSocket webSocket) {
        synchronized (socket) {
            return webSocket == socket.webSocket;
        }
    }

    @Override
    public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
        super.onMessage(webSocket, text);
        // Read once into a local so close, clearing the field from another thread, can't null it
        // between the check and the call.
        IFmSocketListener listener = socket.listener;
        if (listener != null)
            listener.onMessage(socket.socketType, text);
        // Only text messages restart the heartbeat; binary ones leave the ping and cancel timers
        // running.
        socket.resetHeartbeat();
    }

    @Override
    public void onMessage(@NonNull WebSocket webSocket, @NonNull ByteString bytes) {
        super.onMessage(webSocket, bytes);
        IFmSocketListener listener = socket.listener;
        if (listener != null)
            listener.onMessage(socket.socketType, bytes);
    }

    @Override
    public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
        super.onOpen(webSocket, response);
        socket.reconnecting = false;
        socket.handler.removeCallbacks(socket.reconnectTask);
        if (socket.listener != null) {
            if (isReconnect)
                socket.listener.onReconnectOpen(socket.socketType);
            else
                socket.listener.onOpen(socket.socketType);
        }
        socket.resetHeartbeat();
    }
}
