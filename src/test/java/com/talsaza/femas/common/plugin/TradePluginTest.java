/*
 * Checks that TradePlugin's online timer closes the trade connections after one minute, and that
 * the timer stops once the plugin is destroyed. The FemasTradeApiTest helpers connect to a test
 * server, move time forward and wait on conditions.
 */
package com.talsaza.femas.common.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.webkit.WebView;

import com.talsaza.femas.common.api.FemasTradeApi;
import com.talsaza.femas.common.api.FemasTradeApiTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.syvarel.hybridx.plugin.PluginCallContext;

@RunWith(RobolectricTestRunner.class)
public class TradePluginTest {
    @After
    public void tearDown() throws Exception {
        // The API is one shared instance, so its connections are closed here before the server
        // stops; otherwise the next test would start with them still open.
        FemasTradeApi.getInstance().closeAllConnect();
        FemasTradeApiTest.server.stop();
    }

    @Test
    public void onlineTimer() throws Exception {
        FemasTradeApi api = FemasTradeApiTest.connect(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginCallContext call = new PluginCallContext(activity, new WebView(activity), "cb");
        TradePlugin plugin = new TradePlugin();
        // One minute online, then the trade connections close
        plugin.execute(call, "1001", "1");
        FemasTradeApiTest.advance(59);
        // After advancing 59, just short of the minute, the timer has not fired, so the server
        // still counts all three connections.
        assertEquals(3, FemasTradeApiTest.server.getConnections().size());
        FemasTradeApiTest.advance(1);
        FemasTradeApiTest.waitFor(() -> FemasTradeApiTest.server.getConnections().isEmpty());

        // Destroyed with the page, the timer no longer runs
        api.initAllConnect("", null);
        FemasTradeApiTest.waitFor(() -> FemasTradeApiTest.server.getConnections().size() == 3);
        plugin.execute(call, "1001", "1");
        // Destroying the plugin before time passes the minute is what this half checks: after 61
        // all three connections are still open.
        plugin.destroy();
        FemasTradeApiTest.advance(61);
        assertEquals(3, FemasTradeApiTest.server.getConnections().size());
    }
}
