// Stand-in for the broker address service that ManagerUtil.getBeldaviaUrl asks (loopback only).
// GET /getBeldaviaUrl?brokerId=ID answers the reply kept for ID (200, possibly empty), else 404.
// By hand: java BeldaviaUrlServer PORT ID='{"flag":"5","url":"http://..."}' ...
// then run the app with -Dbeldavia.url=http://127.0.0.1:PORT
package com.beldavia.app.cfmmckh;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeldaviaUrlServer {
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public BeldaviaUrlServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getBeldaviaUrl", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String brokerId = "";
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith("brokerId=")) {
                        brokerId = URLDecoder.decode(pair.substring(9), "UTF-8");
                    }
                }
            }
            String reply = replies.get(brokerId);
            byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Keeps the JSON reply (may be empty) answered for a broker id. */
    public BeldaviaUrlServer reply(String brokerId, String json) {
        replies.put(brokerId, json);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BeldaviaUrlServer server = new BeldaviaUrlServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            server.reply(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        System.out.println("Broker address service on " + server.url());
    }
}
