/*
 * Stand-in for the HybridX update server that UpdateManager asks (GET <baseUrl>/api/update).
 * Runs on 127.0.0.1 and answers from a JSON data file:
 *   {"apps": {"<appKey>": {"secret": "...", "main": {name, mode, mainCode, subCode, desc, url},
 *                          "patch": {...}}}}
 * A request whose sign is not hex(HMAC-SHA256(secret, the other parameters sorted and joined with
 * '&')) or whose appKey is unknown gets 401. "main" is offered when its mainCode is above the
 * request's versionCode, "patch" when its mainCode equals it; with neither the answer is
 * {"code":0,"message":"no update"}.
 * By hand: java -cp app/target/test-classes:<gson jar> org.syvarel.hybridx.update.UpdateServer
 *          stubs/servers/update-data.json [port]
 */
package org.syvarel.hybridx.update;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UpdateServer {
    private final JsonObject apps;
    private final HttpServer server;

    public UpdateServer(String dataFile, int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        apps = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("apps");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/update", this::handle);
        server.start();
    }

    /** The base URL to give HybridX.init. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        List<String> signed = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        String sign = "";
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq);
            String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if ("sign".equals(key)) {
                sign = value;
            } else {
                signed.add(pair);
                params.put(key, value);
            }
        }
        Collections.sort(signed);
        JsonObject app = params.get("appKey") == null ? null : apps.getAsJsonObject(params.get("appKey"));
        if (app == null || !MessageDigest.isEqual(
                hmac(app.get("secret").getAsString(), String.join("&", signed)).getBytes(StandardCharsets.UTF_8),
                sign.getBytes(StandardCharsets.UTF_8))) {
            reply(exchange, 401, "{\"code\":401,\"message\":\"bad signature\"}");
            return;
        }
        int versionCode;
        try {
            versionCode = Integer.parseInt(params.get("versionCode"));
        } catch (NumberFormatException e) {
            reply(exchange, 400, "{\"code\":400,\"message\":\"bad versionCode\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        JsonObject main = app.getAsJsonObject("main");
        JsonObject patch = app.getAsJsonObject("patch");
        if (main != null && main.get("mainCode").getAsInt() > versionCode) {
            answer.add("main", main);
        }
        if (patch != null && patch.get("mainCode").getAsInt() == versionCode) {
            answer.add("patch", patch);
        }
        if (answer.size() == 1) {
            answer.addProperty("message", "no update");
        }
        reply(exchange, 200, answer.toString());
    }

    private static String hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: UpdateServer <data.json> [port]");
            System.exit(2);
        }
        UpdateServer server = new UpdateServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("Update server: baseUrl " + server.getBaseUrl() + " (Ctrl-C to stop)");
    }
}
