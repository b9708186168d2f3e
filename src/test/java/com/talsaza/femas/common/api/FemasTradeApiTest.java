/*
 * Exercises FemasTradeApi end to end against a TradeCounterServer on a local port. setUp starts
 * the server, points the trade, query and condition sockets at it and waits for all three to
 * connect; each test then logs in, queries or breaks the link and reads what reached the caller.
 * Answers arrive on socket threads, so Res and Sock use volatile fields and synchronized lists.
 * waitFor and advance pump the Robolectric main looper while also sleeping for real, so posted
 * callbacks and network traffic both make progress. The singleton API and the static server hold
 * state between helpers, and tearDown closes every socket and stops the server.
 */
package com.talsaza.femas.common.api;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.talsaza.femas.common.R;
import com.talsaza.femas.common.bean.trade.*;
import com.talsaza.femas.common.interfaces.IFmSocketListener;
import com.talsaza.femas.common.interfaces.IFmTradeListener;
import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.common.util.FmSystemInfoUtil;
import com.talsaza.femas.stub.TradeCounterServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class FemasTradeApiTest {
    /** What a caller gets back through IFmTradeListener. */
    public static class Res implements IFmTradeListener {
        /**
         * Stays null until callBack runs, which is how await tells "no answer yet" apart from a
         * false result.
         */
        volatile Boolean ok;
        volatile Object data;

        @Override
        public void callBack(boolean success, Object data) {
            // data is written before ok, so a reader that sees ok set also sees the matching data,
            // by volatile ordering.
            this.data = data;
            ok = success;
        }
    }

    /** What a caller gets through IFmSocketListener. */
    public static class Sock implements IFmSocketListener {
        /**
         * Synchronized because socket threads append while the test thread reads; entries are
         * socket type bytes in the order the sockets opened.
         */
        public final List<Byte> opens = Collections.synchronizedList(new ArrayList<>());
        public final List<Byte> reopens = Collections.synchronizedList(new ArrayList<>());
        /**
         * Only decoded FmTradeResp messages are kept; text and binary frames are dropped.
         */
        public final List<FmTradeResp> msgs = Collections.synchronizedList(new ArrayList<>());

        public void onOpen(byte type) { opens.add(type); }
        public void onMessage(byte type, FmTradeResp resp) { msgs.add(resp); }
        public void onMessage(byte type, String text) { }
        public void onMessage(byte type, ByteString bytes) { }
        public void showDisconnectTip(byte type) { }
        public void onReconnectOpen(byte type) { reopens.add(type); }
    }

    /**
     * Static so the static connect helper can set it; reconnect replaces it with a new instance on
     * the same port.
     */
    public static TradeCounterServer server;
    Application app;
    Activity activity;
    /**
     * The same singleton that connect configures, so the fields and the static helpers share one
     * API.
     */
    FemasTradeApi api = FemasTradeApi.getInstance();
    Sock sock = new Sock();
    /**
     * Used by every login and logout; its broker and counter IDs end up in the stored user key,
     * e.g. 100_0001_5.
     */
    FmCounter counter = FmGsonUtil.fromJson("{\"BrokerID\":\"0001\",\"CounterID\":5,\"PlatformType\":\"111\"}", FmCounter.class);

    /** Starts the counter and connects the three sockets as an app does after init. */
    public static FemasTradeApi connect(IFmSocketListener listener) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InputStream in = FemasTradeApiTest.class.getResourceAsStream("/keys/pub_trade_login.key");
        // Port 0 lets the system pick a free port; the "\\A" delimiter makes next() return the
        // whole key resource as one string.
        server = new TradeCounterServer(0, new Scanner(in).useDelimiter("\\A").next()).startAndWait();
        FemasTradeApi api = FemasTradeApi.getInstance();
        // One server serves all three sockets on separate paths, which connectAndLogin checks as
        // /condition, /query and /trade.
        api.init(app, server.url("trade"), server.url("query"), server.url("condition"));
        // The server records this value as each connection's token and as the first part of its
        // protocol header.
        FemasBaseApi.getInstance().setBusinessToken("tok");
        api.initAllConnect("", listener);
        // Counts connections the server accepted, so this can return before the listener has seen
        // onOpen.
        waitFor(() -> server.getConnections().size() == 3);
        return api;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of a 20 ms sleep give about 10 s; idling each round runs posted callbacks, so
        // conditions fed from the main thread can come true.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final check makes a timeout fail the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the timers' clock run on a second at a time, giving the sockets real time between. */
    public static void advance(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            // idleFor moves the looper's clock and fires timers due within that second; the real
            // sleep gives socket threads time to send what those timers started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
        }
    }

    /** The last message of that func_id that reached the socket listener, or null. */
    FmTradeResp last(int funcId) {
        synchronized (sock.msgs) {
            for (int i = sock.msgs.size() - 1; i >= 0; i--) {
                if (sock.msgs.get(i).getFunc_id() == funcId) return sock.msgs.get(i);
            }
        }
        return null;
    }

    Res await(Res res) throws InterruptedException {
        waitFor(() -> res.ok != null);
        return res;
    }

    Res login(String userId, String password) throws InterruptedException {
        Res res = new Res();
        api.tradeLogin(activity, userId, password, counter, res);
        return await(res);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(READ_PHONE_STATE, ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE,
                ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        connect(sock);
    }

    @After
    public void tearDown() throws Exception {
        api.closeAllConnect();
        server.stop();
    }

    @Test
    public void connectAndLogin() throws Exception {
        // Waits until all three sockets report onOpen before inspecting what the server recorded.
        waitFor(() -> sock.opens.size() == 3);
        List<String> paths = new ArrayList<>();
        for (TradeCounterServer.Conn c : server.opened) {
            paths.add(c.path);
            assertEquals("tok", c.token);
            // Before login the part after the comma is empty; after login it carries the user key,
            // as checked further down.
            assertEquals("tok,", c.protocol);
        }
        Collections.sort(paths);
        assertEquals("[/condition, /query, /trade]", paths.toString());

        // No session yet: the counter answers "-1"
        Res res = new Res();
        // The API turns that reply into the session-out message instead of returning the raw code.
        api.queryOption(new FmTradeQuery.Builder().build(), res);
        assertEquals(app.getString(R.string.fm_trade_session_out), await(res).data);

        res = new Res();
        // An empty password is rejected before anything is sent, so the answer is already there
        // without awaiting.
        api.tradeLogin(activity, "100", "", counter, res);
        assertEquals(false, res.ok);
        assertEquals(app.getString(R.string.fm_params_err), res.data);
        // A wrong password does reach the counter; the caller gets the counter's own error_msg
        // from its 1001 reply, and no user is stored.
        res = login("100", "pass200");
        assertEquals(last(1001).getError_msg(), res.data);
        assertNull(FmStorageManager.read(app, "TRADE_USER"));

        res = login("100", "pass100");
        assertTrue(res.ok);
        // The plain password must not appear in anything the server received, not even its prefix.
        assertFalse(server.received.toString().contains("pass1"));
        JSONObject user = new JSONObject(FmStorageManager.read(app, "TRADE_USER"));
        // The stored user's UserID, BrokerID and CounterID join to 100_0001_5.
        assertEquals("100_0001_5", user.getString("UserID") + "_" + user.getString("BrokerID") + "_" + user.getInt("CounterID"));

        // Later connections carry the stored user's key, which the counter knows
        server.opened.clear();
        // Only the query socket is reopened, so exactly one new connection is expected.
        api.initQueryConnect();
        waitFor(() -> server.opened.size() == 1);
        // After the token comes the user key and the device ID, joined with underscores.
        assertEquals("tok,100_0001_5_" + FmSystemInfoUtil.getDeviceId(app), server.opened.get(0).protocol);
        res = new Res();
        api.queryCloseYesterdayFirst(new FmTradeQuery.Builder().build(), res);
        // The reply is decoded into FmOffSet objects; the first one is checked field by field.
        List<FmOffSet> offsets = (List<FmOffSet>) await(res).data;
        assertEquals("SHFE cu 4", offsets.get(0).getExchangeID() + " " + offsets.get(0).getProductID() + " " + offsets.get(0).getOffsetFlag());
    }

    @Test
    public void logout() throws Exception {
        login("100", "pass100");
        Res res = new Res();
        // An empty user ID fails locally and synchronously with the params error.
        api.tradeLogout("", counter, res);
        assertEquals(app.getString(R.string.fm_params_err), res.data);
        // Logging out a user other than the one logged in fails and leaves the stored user in
        // place.
        api.tradeLogout("200", counter, res = new Res());
        assertEquals(app.getString(R.string.fm_logout_fail), await(res).data);
        assertNotNull(FmStorageManager.read(app, "TRADE_USER"));

        api.tradeLogout("100", counter, res = new Res());
        assertTrue(await(res).ok);
        assertEquals(app.getString(R.string.fm_logout_success), res.data);
        assertNull(FmStorageManager.read(app, "TRADE_USER"));
        // The session has ended
        api.tradeLogout("100", counter, res = new Res());
        assertEquals(app.getString(R.string.fm_trade_session_out), await(res).data);
    }

    @Test
    public void orderPushes() throws Exception {
        login("100", "pass100");
        // With a null listener, the order's outcome can only be seen through pushes to the socket
        // listener.
        api.tradeOrder(new FmTradeOrder.Builder().instrumentID("IF2406").direction("0").offsetFlag("0")
                .limitPrice(3500).volume(1).build(), null);
        // Only the 2005 push is awaited; 1003 and 2004 are read right after, so the test relies on
        // them arriving no later.
        waitFor(() -> last(2005) != null);
        assertEquals(0, last(1003).getError_id());
        JSONObject order = new JSONObject(last(2004).getData());
        assertEquals("IF2406", order.getString("InstrumentID"));
        // Both pushes refer to the same order by OrderSysID.
        assertEquals(order.getString("OrderSysID"), new JSONObject(last(2005).getData()).getString("OrderSysID"));

        // Reopened with the user's key, the query socket takes a max-order query; the caller gets the reply's MaxVolume
        Res res = new Res();
        // Reopening after login makes the sockets carry the user key; opens grows from 3 to 6
        // because the same listener records both rounds.
        api.initAllConnect("", sock);
        waitFor(() -> sock.opens.size() == 6);
        api.queryMaxOrderNum(new FmMaxOrderNumQuery.Builder().instrumentID("IF2406").direction("1").offsetFlag("1").build(), res);
        await(res);
        // The caller's data is the MaxVolume number itself, compared with the counter's 1018 reply
        // read from the pushes.
        assertEquals(new JSONObject(last(1018).getData()).getInt("MaxVolume"), res.data);

        // An order with no fields still gets a 1003 reply, now with a nonzero error_id.
        api.tradeOrder(new FmTradeOrder.Builder().build(), null);
        waitFor(() -> last(1003).getError_id() != 0);
    }

    @Test
    public void queries() throws Exception {
        Res res = new Res();
        // The counter list is answered without any login.
        api.queryCounter(res);
        List<FmCounter> counters = (List<FmCounter>) await(res).data;
        assertEquals(2, counters.size());
        assertEquals("Loopback Futures Two", counters.get(1).getBrokerName());

        login("100", "pass100");
        api.initAllConnect("", sock);
        waitFor(() -> sock.opens.size() == 6);
        api.queryOption(new FmTradeQuery.Builder().build(), res = new Res());
        assertEquals(2, ((List<?>) await(res).data).size());

        // Expected sizes pair with the types by index: ALL gives 3, NO gives 2, DONE gives 1.
        int[] expected = {3, 2, 1};
        int[] types = {FmFullStopQuery.FEMAS_FULL_STOP_TYPE_ALL, FmFullStopQuery.FEMAS_FULL_STOP_TYPE_NO, FmFullStopQuery.FEMAS_FULL_STOP_TYPE_DONE};
        for (int i = 0; i < 3; i++) {
            api.queryStopLoss(new FmFullStopQuery.Builder().type(types[i]).build(), res = new Res());
            assertEquals(expected[i], ((List<?>) await(res).data).size());
        }
        // A plain FmTradeQuery instead of an FmFullStopQuery yields a failed result.
        api.queryStopLoss(new FmTradeQuery.Builder().build(), res = new Res());
        assertEquals(false, await(res).ok);

        api.querySuperPriceTick(new FmSuperPriceQuery.Builder().instrumentID("IF2406").build(), res = new Res());
        assertEquals("[1, 2, 3, 5]", ((FmSuperPriceResp) await(res).data).getSuperList().toString());
        // For an unknown instrument the caller gets the counter's error_msg from its 1174 reply.
        api.querySuperPriceTick(new FmSuperPriceQuery.Builder().instrumentID("XX").build(), res = new Res());
        await(res);
        assertEquals(last(1174).getError_msg(), res.data);
    }

    @Test
    public void heartbeatAndTimeout() throws Exception {
        // A counter that stays silent gets one heartbeat per socket 8 s after the last frame,
        // and the sockets are cancelled 8 s later
        server.silent = true;
        // Nine one-second steps pass the 8 s mark, so each of the three sockets sends one
        // heartbeat.
        advance(9);
        waitFor(() -> server.received.size() == 3);
        // Heartbeat frames carry func_id 999.
        assertTrue(server.received.get(0).contains("\"func_id\":999"));
        // Sending a heartbeat does not drop any socket.
        assertEquals(3, server.getConnections().size());
        advance(8);
        waitFor(() -> server.getConnections().isEmpty());
    }

    @Test
    public void reconnect() throws Exception {
        // The counter goes away, refuses connections for a few seconds and comes back on the same port
        int port = server.getPort();
        server.dropConnections();
        waitFor(() -> server.getConnections().isEmpty());
        server.stop();
        // Seven seconds with no server, during which reconnect attempts fail.
        advance(7);
        InputStream in = FemasTradeApiTest.class.getResourceAsStream("/keys/pub_trade_login.key");
        server = new TradeCounterServer(port, new Scanner(in).useDelimiter("\\A").next()).startAndWait();
        // Up to 20 more seconds, stopping early once all three sockets report onReconnectOpen.
        for (int i = 0; i < 20 && sock.reopens.size() < 3; i++) {
            advance(1);
        }
        Collections.sort(sock.reopens);
        // Socket types 1, 2 and 3 each reconnect once; sorting removes the order in which that
        // happened.
        assertEquals("[1, 2, 3]", sock.reopens.toString());
    }

    @Test
    public void closeAllConnect() throws Exception {
        // tearDown calls closeAllConnect again, so a second call must be harmless.
        api.closeAllConnect();
        waitFor(() -> server.getConnections().isEmpty());
        Res res = new Res();
        api.queryCounter(res);
        advance(5);
        // After closing, a query sends nothing and its callback never fires, even with five
        // seconds of timers run.
        assertTrue(server.received.isEmpty());
        // Still only the three first connections, so closing did not start reconnects.
        assertEquals(3, server.opened.size());
        assertNull(res.ok);
    }
}
