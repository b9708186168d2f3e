/*
 * Runs on the reconnect timer and shows the disconnect tip unless onOpen has cleared reconnecting
 * meanwhile.
 */
package com.talsaza.femas.common.net;

class ReconnectRunnable implements Runnable {
    final FmWebSocketBase socket;

    ReconnectRunnable(FmWebSocketBase socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        if (socket.reconnecting)
            socket.notifyDisconnect();
    }
}
