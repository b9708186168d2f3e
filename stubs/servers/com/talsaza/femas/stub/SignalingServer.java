/*
 * Stand-in for the signaling relay that FmRtcActivity talks to over a WebSocket. It keeps the
 * connected clients; on each join it sends every client {"clientNumber": N}, N being how many are
 * connected, and hands each text message from one client unchanged to all the others. It answers
 * nothing itself. Runs on 127.0.0.1; by hand:
 *   java -cp <test class path> com.talsaza.femas.stub.SignalingServer [port]
 * then start the app with -Dfm.signaling.url=ws://127.0.0.1:PORT
 */
package com.talsaza.femas.stub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SignalingServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    public SignalingServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts and waits until the port is bound. */
    public SignalingServer startAndWait() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return this;
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        broadcast("{\"clientNumber\":" + getConnections().size() + "}");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        for (WebSocket other : getConnections()) {
            if (other != conn) {
                other.send(message);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    public static void main(String[] args) throws Exception {
        SignalingServer server = new SignalingServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).startAndWait();
        System.out.println("Signaling relay on " + server.url());
    }
}
