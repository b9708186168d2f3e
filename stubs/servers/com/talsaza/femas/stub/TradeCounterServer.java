/*
 * Stand-in for the futures trade counter that FemasTradeApi talks to over its three WebSockets
 * (trade, query, condition). It keeps users, sessions, funds, positions, stop-loss records,
 * close-yesterday-first settings and instrument ticks in memory and answers every func_id the app
 * sends from that state. Runs on 127.0.0.1; by hand:
 *   java -cp <test class path> com.talsaza.femas.stub.TradeCounterServer [port] [private-key.pem]
 */
package com.talsaza.femas.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

public class TradeCounterServer extends WebSocketServer {

    /** One account on the counter. */
    static class User {
        final String password, brokerId;
        final int counterId;
        double available;
        final List<JsonObject> positions = new ArrayList<>();
        final List<JsonObject> stops = new ArrayList<>();
        final JsonArray offsets = new JsonArray();

        User(String password, String brokerId, int counterId, double available) {
            this.password = password;
            this.brokerId = brokerId;
            this.counterId = counterId;
            this.available = available;
        }
    }

    /** What one connection was opened with, and the user logged in on it. */
    public static class Conn {
        public final String path, token, protocol;
        volatile String userId;

        Conn(String path, String token, String protocol) {
            this.path = path;
            this.token = token;
            this.protocol = protocol;
        }
    }

    private final PrivateKey privateKey;
    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, JsonObject> instruments = new LinkedHashMap<>();
    private final List<JsonObject> counters = new ArrayList<>();
    /** Session key (UserID_BrokerID_CounterID_DeviceID) to user id. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Every connection opened, in order; also seen by the tests. */
    public final List<Conn> opened = Collections.synchronizedList(new ArrayList<>());
    /** Every text frame received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** While set, frames are taken but not answered (a counter that went quiet). */
    public volatile boolean silent;
    private final CountDownLatch started = new CountDownLatch(1);
    private int nextOrder = 1;

    public TradeCounterServer(int port, String privateKeyPem) throws Exception {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        privateKey = readPrivateKey(privateKeyPem);
        seed();
    }

    /** Starts and waits until the port is bound. */
    public TradeCounterServer startAndWait() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return this;
    }

    public String url(String path) {
        return "ws://127.0.0.1:" + getPort() + "/" + path;
    }

    /** Closes every open connection from the server's side, as a counter restart would. */
    public void dropConnections() {
        for (WebSocket ws : getConnections()) {
            ws.close(CloseFrame.GOING_AWAY, "restart");
        }
    }

    private void seed() {
        addInstrument("IF2406", "CFFEX", "IF", 300, false, 1, 2, 3, 5);
        addInstrument("IO2406-C-3800", "CFFEX", "IO", 100, true, 1, 2, 5, 10);
        addInstrument("IO2406-P-3600", "CFFEX", "IO", 100, true, 1, 2, 5, 10);
        addInstrument("SP IO2406-C-3800&IO2406-P-3600", "CFFEX", "IO", 100, true, 1, 2);
        addInstrument("cu2407", "SHFE", "cu", 5, false, 1, 2, 3);

        counters.add(counter("0001", "Loopback Futures", 5, "111"));
        counters.add(counter("0002", "Loopback Futures Two", 7, "432"));

        User user = new User("pass100", "0001", 5, 2_000_000);
        user.positions.add(position("IF2406", "0", 2));
        user.positions.add(position("IO2406-C-3800", "0", 3));
        user.positions.add(position("IO2406-P-3600", "1", 1));
        user.positions.add(position("SP IO2406-C-3800&IO2406-P-3600", "0", 1));
        user.stops.add(stop("IF2406", 3400, 1, 0));
        user.stops.add(stop("IF2406", 3300, 1, 1));
        user.stops.add(stop("IO2406-C-3800", 80, 2, 0));
        JsonObject offset = new JsonObject();
        offset.addProperty("ExchangeID", "SHFE");
        offset.addProperty("OffsetFlag", "4");
        offset.addProperty("ProductID", "cu");
        user.offsets.add(offset);
        users.put("100", user);
        users.put("200", new User("pass200", "0002", 7, 50_000));
    }

    private void addInstrument(String id, String exchange, String product, int multiple, boolean option, int... ticks) {
        JsonObject o = new JsonObject();
        o.addProperty("ExchangeID", exchange);
        o.addProperty("ProductID", product);
        o.addProperty("VolumeMultiple", multiple);
        o.addProperty("Option", option);
        o.add("SuperList", gson.toJsonTree(ticks));
        instruments.put(id, o);
    }

    private JsonObject counter(String brokerId, String name, int counterId, String platformType) {
        JsonObject o = new JsonObject();
        o.addProperty("BrokerID", brokerId);
        o.addProperty("BrokerName", name);
        o.addProperty("CounterID", counterId);
        o.addProperty("EnvironmentType", "test");
        o.addProperty("PlatformType", platformType);
        o.addProperty("Remark", "stand-in counter");
        o.addProperty("AppID", "femas_app");
        return o;
    }

    private static JsonObject position(String instrument, String direction, int volume) {
        JsonObject o = new JsonObject();
        o.addProperty("InstrumentID", instrument);
        o.addProperty("Direction", direction);
        o.addProperty("Position", volume);
        return o;
    }

    private static JsonObject stop(String instrument, double price, int volume, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("InstrumentID", instrument);
        o.addProperty("StopPrice", price);
        o.addProperty("Volume", volume);
        o.addProperty("OrderStatus", status);
        return o;
    }

    // ------------------------------------------------------------------------------------

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
        ServerHandshakeBuilder builder = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        // The token of the URL must be the one the protocol header starts with.
        String descriptor = request.getResourceDescriptor();
        String token = descriptor.contains("wsToken=") ? descriptor.substring(descriptor.indexOf("wsToken=") + 8) : "";
        String protocol = request.getFieldValue("Sec-WebSocket-Protocol");
        if (token.isEmpty() || !protocol.startsWith(token + ",")) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "token mismatch");
        }
        return builder;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String descriptor = handshake.getResourceDescriptor();
        int q = descriptor.indexOf('?');
        String path = q < 0 ? descriptor : descriptor.substring(0, q);
        String token = descriptor.substring(descriptor.indexOf("wsToken=") + 8);
        Conn c = new Conn(path, token, handshake.getFieldValue("Sec-WebSocket-Protocol"));
        conn.setAttachment(c);
        opened.add(c);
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

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
        if (silent) {
            return;
        }
        synchronized (this) {
            JsonObject req;
            try {
                req = JsonParser.parseString(message).getAsJsonObject();
            } catch (Exception e) {
                conn.send(error(0, 0, 90, "bad frame"));
                return;
            }
            int funcId = req.has("func_id") ? req.get("func_id").getAsInt() : 0;
            int requestId = req.has("request_id") ? req.get("request_id").getAsInt() : 0;
            JsonObject data = req.has("data") && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : new JsonObject();
            if (funcId == 999) {
                conn.send(frame(999, requestId, null, 0, null));
                return;
            }
            if (funcId == 1001) {
                login(conn, requestId, data);
                return;
            }
            if (funcId == 1020) {
                sendRecords(conn, 1020, requestId, counters);
                return;
            }
            String userId = sessionUser(conn);
            if (userId == null) {
                JsonObject out = new JsonObject();
                out.addProperty("func_id", funcId);
                out.addProperty("request_id", requestId);
                out.addProperty("errorCode", "-1");
                conn.send(out.toString());
                return;
            }
            User user = users.get(userId);
            switch (funcId) {
                case 1002:
                    logout(conn, requestId, userId, data);
                    break;
                case 1003:
                    order(conn, requestId, user, data);
                    break;
                case 1007:
                case 1027:
                    // Options: single option positions (1007) or combination (TaoLi) positions (1027).
                    List<JsonObject> options = new ArrayList<>();
                    for (JsonObject p : filter(user.positions, data)) {
                        String id = p.get("InstrumentID").getAsString();
                        if (instruments.get(id).get("Option").getAsBoolean() && id.contains("&") == (funcId == 1027)) {
                            options.add(p);
                        }
                    }
                    sendRecords(conn, 2007, requestId, options);
                    break;
                case 1080:
                    sendRecords(conn, 2080, requestId, filter(user.stops, data));
                    break;
                case 1170: {
                    JsonObject out = new JsonObject();
                    out.add("OffsetList", user.offsets);
                    conn.send(frame(1170, requestId, out, 0, null));
                    break;
                }
                case 1174: {
                    JsonObject instrument = instruments.get(str(data, "InstrumentID"));
                    if (instrument == null) {
                        conn.send(error(1174, requestId, 11, "unknown instrument"));
                        break;
                    }
                    JsonObject out = new JsonObject();
                    out.addProperty("InstrumentID", str(data, "InstrumentID"));
                    out.add("SuperList", instrument.get("SuperList"));
                    conn.send(frame(1174, requestId, out, 0, null));
                    break;
                }
                case 1016:
                    maxOrderNum(conn, requestId, user, data);
                    break;
                default:
                    conn.send(error(funcId, requestId, 99, "unknown func_id"));
            }
        }
    }

    private String sessionUser(WebSocket conn) {
        Conn c = conn.getAttachment();
        if (c.userId != null) {
            return c.userId;
        }
        String protocol = c.protocol;
        String key = protocol.substring(protocol.indexOf(',') + 1);
        return sessions.get(key);
    }

    private void login(WebSocket conn, int requestId, JsonObject data) {
        String userId = str(data, "UserID");
        User user = users.get(userId);
        if (user == null || !user.brokerId.equals(str(data, "BrokerID")) || user.counterId != data.get("CounterID").getAsInt()) {
            conn.send(error(1001, requestId, 3, "unknown user"));
            return;
        }
        String password;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            password = new String(cipher.doFinal(Base64.getDecoder().decode(str(data, "Password"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            password = null;
        }
        if (!user.password.equals(password)) {
            conn.send(error(1001, requestId, 4, "bad password"));
            return;
        }
        ((Conn) conn.getAttachment()).userId = userId;
        sessions.put(userId + "_" + user.brokerId + "_" + user.counterId + "_" + str(data, "DeviceID"), userId);
        JsonObject out = new JsonObject();
        out.addProperty("UserID", userId);
        out.addProperty("BrokerID", user.brokerId);
        out.addProperty("CounterID", user.counterId);
        out.addProperty("TradingDay", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        conn.send(frame(1001, requestId, out, 0, null));
    }

    private void logout(WebSocket conn, int requestId, String userId, JsonObject data) {
        if (!userId.equals(str(data, "UserID"))) {
            conn.send(error(1002, requestId, 3, "unknown user"));
            return;
        }
        sessions.values().removeIf(userId::equals);
        for (WebSocket ws : getConnections()) {
            Conn c = ws.getAttachment();
            if (c != null && userId.equals(c.userId)) {
                c.userId = null;
            }
        }
        conn.send(frame(1002, requestId, null, 0, null));
    }

    private void order(WebSocket conn, int requestId, User user, JsonObject data) {
        String id = str(data, "InstrumentID");
        int volume = data.has("Volume") ? data.get("Volume").getAsInt() : 0;
        double price = data.has("LimitPrice") ? data.get("LimitPrice").getAsDouble() : 0;
        String direction = str(data, "Direction");
        boolean open = "0".equals(str(data, "OffsetFlag"));
        if (id.isEmpty() || volume <= 0 || price <= 0 || direction.isEmpty()) {
            conn.send(error(1003, requestId, 5, "empty order"));
            return;
        }
        JsonObject instrument = instruments.get(id);
        if (instrument == null) {
            conn.send(error(1003, requestId, 11, "unknown instrument"));
            return;
        }
        double amount = price * volume * instrument.get("VolumeMultiple").getAsInt();
        // Buying opens or closes long/short as usual: open adds to own direction, close takes from the other.
        String posDirection = open ? direction : ("0".equals(direction) ? "1" : "0");
        JsonObject position = findPosition(user, id, posDirection);
        if (open && amount > user.available) {
            conn.send(error(1003, requestId, 6, "insufficient funds"));
            return;
        }
        if (!open && (position == null || position.get("Position").getAsInt() < volume)) {
            conn.send(error(1003, requestId, 7, "insufficient position"));
            return;
        }
        if (position == null) {
            position = position(id, posDirection, 0);
            user.positions.add(position);
        }
        position.addProperty("Position", position.get("Position").getAsInt() + (open ? volume : -volume));
        user.available += open ? -amount : amount;
        String orderSysId = String.valueOf(nextOrder++);
        JsonObject reply = new JsonObject();
        reply.addProperty("OrderSysID", orderSysId);
        conn.send(frame(1003, requestId, reply, 0, null));
        JsonObject rtn = data.deepCopy();
        rtn.addProperty("OrderSysID", orderSysId);
        rtn.addProperty("OrderStatus", "0");
        conn.send(frame(2004, 0, rtn, 0, null));
        JsonObject trade = new JsonObject();
        trade.addProperty("TradeID", "T" + orderSysId);
        trade.addProperty("OrderSysID", orderSysId);
        trade.addProperty("InstrumentID", id);
        trade.addProperty("Price", price);
        trade.addProperty("Volume", volume);
        conn.send(frame(2005, 0, trade, 0, null));
    }

    private void maxOrderNum(WebSocket conn, int requestId, User user, JsonObject data) {
        String id = str(data, "InstrumentID");
        JsonObject instrument = instruments.get(id);
        double price = data.has("LimitPrice") ? data.get("LimitPrice").getAsDouble() : 0;
        String direction = str(data, "Direction");
        if (instrument == null || direction.isEmpty()) {
            conn.send(error(1018, requestId, 11, "unknown instrument"));
            return;
        }
        int max;
        if ("0".equals(str(data, "OffsetFlag"))) {
            if (price <= 0) {
                conn.send(error(1018, requestId, 12, "bad price"));
                return;
            }
            max = (int) (user.available / (price * instrument.get("VolumeMultiple").getAsInt()));
        } else {
            JsonObject position = findPosition(user, id, "0".equals(direction) ? "1" : "0");
            max = position == null ? 0 : position.get("Position").getAsInt();
        }
        JsonObject out = new JsonObject();
        out.addProperty("MaxVolume", max);
        conn.send(frame(1018, requestId, out, 0, null));
    }

    private static JsonObject findPosition(User user, String id, String direction) {
        for (JsonObject p : user.positions) {
            if (id.equals(p.get("InstrumentID").getAsString()) && direction.equals(p.get("Direction").getAsString())) {
                return p;
            }
        }
        return null;
    }

    private static List<JsonObject> filter(List<JsonObject> records, JsonObject query) {
        String id = str(query, "InstrumentID");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records) {
            if (id.isEmpty() || id.equals(r.get("InstrumentID").getAsString())) {
                out.add(r);
            }
        }
        return out;
    }

    /** One frame per record, the last marked is_last; no record gives one failed last frame. */
    private void sendRecords(WebSocket conn, int funcId, int requestId, List<JsonObject> records) {
        if (records.isEmpty()) {
            JsonObject out = JsonParser.parseString(error(funcId, requestId, 10, "no record")).getAsJsonObject();
            out.addProperty("is_last", 1);
            conn.send(out.toString());
            return;
        }
        for (int i = 0; i < records.size(); i++) {
            JsonObject out = JsonParser.parseString(frame(funcId, requestId, records.get(i), 0, null)).getAsJsonObject();
            out.addProperty("is_last", i == records.size() - 1 ? 1 : 0);
            conn.send(out.toString());
        }
    }

    /** The payload travels as JSON text in "data", which the app reads as a string. */
    private static String frame(int funcId, int requestId, JsonElement data, int errorId, String errorMsg) {
        JsonObject out = new JsonObject();
        out.addProperty("func_id", funcId);
        out.addProperty("request_id", requestId);
        out.addProperty("error_id", errorId);
        if (errorMsg != null) {
            out.addProperty("error_msg", errorMsg);
        }
        if (data != null) {
            out.addProperty("data", data.toString());
        }
        return out.toString();
    }

    private static String error(int funcId, int requestId, int errorId, String msg) {
        return frame(funcId, requestId, null, errorId, msg);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** PKCS#8 ("PRIVATE KEY") or PKCS#1 ("RSA PRIVATE KEY") PEM. */
    static PrivateKey readPrivateKey(String pem) throws Exception {
        byte[] der = Base64.getDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""));
        if (pem.contains("RSA PRIVATE KEY")) {
            // Wrap PKCS#1 in the PKCS#8 envelope: version 0, rsaEncryption, the key as an OCTET STRING.
            byte[] head = {0x30, (byte) 0x82, 0, 0, 0x02, 0x01, 0x00, 0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48,
                    (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00, 0x04, (byte) 0x82, 0, 0};
            int total = head.length - 4 + der.length;
            head[2] = (byte) (total >> 8);
            head[3] = (byte) total;
            head[24] = (byte) (der.length >> 8);
            head[25] = (byte) der.length;
            byte[] wrapped = new byte[head.length + der.length];
            System.arraycopy(head, 0, wrapped, 0, head.length);
            System.arraycopy(der, 0, wrapped, head.length, der.length);
            der = wrapped;
        }
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String pem = new String(Files.readAllBytes(Paths.get(args.length > 1 ? args[1]
                : "src/test/resources/keys/pub_trade_login.key")), StandardCharsets.UTF_8);
        TradeCounterServer server = new TradeCounterServer(port, pem).startAndWait();
        System.out.println("Trade counter on " + server.url("trade") + ", " + server.url("query") + ", " + server.url("condition"));
    }
}
