/*
 * Tests how OpenPlugin picks an opening screen from the flag that a URL server returns for a
 * broker id. setUp starts a local server with a fixed reply per broker and points the URL lookup
 * at it through a system property, which tearDown clears. The request runs off the test thread, so
 * started and toast poll the shadows for up to ten seconds before reading the outcome.
 */
package com.talsaza.femas.open.plugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.beldavia.app.cfmmckh.BeldaviaUrlServer;
import com.beldavia.app.cfmmckh.activity.BeldaviaMainActivity;
import com.beldavia.app.cfmmckh.common.ManagerUtil;
import com.beldavia.app.sjkh.SjkhMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.syvarel.hybridx.plugin.PluginCallContext;

@RunWith(RobolectricTestRunner.class)
public class OpenPluginTest {
    private Activity activity;
    private BeldaviaUrlServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Flags 4 and 5 lead to an activity start; the flag 9 and empty replies give error toasts,
        // and any unlisted broker makes the request fail.
        server = new BeldaviaUrlServer(0)
                .reply("B4", "{\"flag\":\"4\",\"url\":\"http://127.0.0.1/sjkh\"}")
                .reply("FEMAS", "{\"flag\":\"5\",\"url\":\"http://127.0.0.1/main\"}")
                .reply("B9", "{\"flag\":\"9\",\"url\":\"http://127.0.0.1/x\"}")
                .reply("EMPTY", "");
        System.setProperty(ManagerUtil.URL_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(ManagerUtil.URL_PROPERTY);
        server.stop();
    }

    private void run(String params) {
        new OpenPlugin().execute(new PluginCallContext(activity, new WebView(activity), "cb"), "open", params);
    }

    private Intent started() throws InterruptedException {
        // 200 tries of 50 ms give the background request up to ten seconds to start an activity.
        for (int i = 0; i < 200 && shadowOf(activity.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
        }
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private String toast() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            // The main looper is idled on each try so that a toast posted to it gets shown.
            shadowOf(getMainLooper()).idle();
        }
        String text = ShadowToast.getTextOfLatestToast();
        // Resetting makes the next toast call wait for a new toast instead of returning this one.
        ShadowToast.reset();
        return text;
    }

    @Test
    public void flag4StartsMobileOpeningWithParams() throws Exception {
        run("{\"brokerId\":\"B4\",\"mobileUser\":\"13800000000\",\"phone\":\"139\",\"channel\":\"web\"}");
        // The calling window is marked secure before the opening screen starts.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        Intent intent = started();
        assertEquals(SjkhMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.talsaza.femas.app", intent.getStringExtra("packName"));
        assertEquals("B4", intent.getStringExtra("brokerId"));
        assertEquals("http://127.0.0.1/sjkh", intent.getStringExtra("beldaviaUrl"));
        // The one mobileUser value is copied into all three phone keys.
        for (String key : new String[]{"mobile", "phoneNumber", "mobileNo"}) {
            assertEquals("13800000000", intent.getStringExtra(key));
        }
        // channel is passed on under both channel and parChannel.
        assertEquals("web", intent.getStringExtra("channel"));
        assertEquals("web", intent.getStringExtra("parChannel"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void flag5StartsMainOpeningWithManifestBroker() throws Exception {
        // Without brokerId the plugin falls back to broker FEMAS, and phone fills mobileNo when
        // mobileUser is absent; without channel no channel extra is set.
        run("{\"phone\":\"139\"}");
        Intent intent = started();
        assertEquals(BeldaviaMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("FEMAS", intent.getStringExtra("brokerId"));
        assertEquals("http://127.0.0.1/main", intent.getStringExtra("beldaviaUrl"));
        assertEquals("139", intent.getStringExtra("mobileNo"));
        assertFalse(intent.hasExtra("channel"));
    }

    @Test
    public void otherFlagEmptyAnswerAndFailedRequestShowToasts() throws Exception {
        // Flag 9 is neither 4 nor 5, so the reply counts as invalid; an empty reply and an unknown
        // broker each give their own toast, and none of the three starts an activity.
        run("{\"brokerId\":\"B9\"}");
        assertEquals("响应值无效", toast());
        run("{\"brokerId\":\"EMPTY\"}");
        assertEquals("获取访问地址为空", toast());
        run("{\"brokerId\":\"UNKNOWN\"}");
        assertEquals("获取访问地址失败", toast());
        shadowOf(getMainLooper()).idle();
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
        // The request threads end once they have answered
        for (int i = 0; i < 100 && requestThreadsAlive(); i++) {
            Thread.sleep(50);
        }
        assertFalse(requestThreadsAlive());
    }

    /**
     * Matches threads by the name the plugin's request threads carry, so polling it shows whether
     * they have ended.
     */
    private static boolean requestThreadsAlive() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("beldavia-url"));
    }
}
