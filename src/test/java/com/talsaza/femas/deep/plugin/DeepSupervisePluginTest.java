/*
 * Tests DeepSupervisePlugin's permission status codes, MAC lookup, permission request and info
 * collection, with permissions granted or denied through the shadow application and a Wi-Fi
 * connection set up by TestSupport. Each test starts from a fresh activity with a WebView as its
 * content. run returns the callback's arguments as an array, with the success flag first and the
 * payload second.
 */
package com.talsaza.femas.deep.plugin;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.selmelin.deviceinfo.library.DeviceInfoProvider;
import com.talsaza.femas.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.syvarel.hybridx.plugin.PluginCallContext;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class DeepSupervisePluginTest {
    /**
     * The five permissions, in the order the plugin's requests are expected to list them.
     */
    private static final String[] ALL = {READ_PHONE_STATE, ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE,
            ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeepSupervisePlugin plugin = new DeepSupervisePlugin();
    private Activity activity;
    private WebView webView;
    private String[] wifi;

    @Before
    public void setUp() throws Exception {
        // Clears the provider's static instance field so no provider from an earlier test is
        // reused.
        java.lang.reflect.Field instance = DeviceInfoProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        activity.setContentView(webView);
        // wifi holds the connected network's IP at index 0 and its MAC at index 1, as result
        // checks.
        wifi = TestSupport.connectWifi();
    }

    private Object[] run(String action, String params) throws Exception {
        return TestSupport.run(plugin, activity, webView, action, params);
    }

    @Test
    public void permissionCodesMacAndPermissionRequest() throws Exception {
        // Action 1002 maps permission states to codes: none gives "3", only phone state gives "2",
        // only network, Wi-Fi and location give "1", and all five give "0" with success true.
        assertArrayEquals(new Object[]{false, "3"}, run("1002", null));
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        assertArrayEquals(new Object[]{false, "2"}, run("1002", null));
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        shadowOf(app).grantPermissions(ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        assertArrayEquals(new Object[]{false, "1"}, run("1002", null));
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        assertArrayEquals(new Object[]{true, "0"}, run("1002", null));

        // Action 1001 answers the MAC of the connected Wi-Fi.
        assertArrayEquals(new Object[]{true, wifi[1]}, run("1001", null));

        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        plugin.execute(new PluginCallContext(activity, webView, "cb"), "1003", null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With phone state denied, action 1003 asks for all five permissions at once with request
        // code 112.
        assertEquals(112, request.requestCode);
        assertArrayEquals(ALL, request.requestedPermissions);
    }

    @Test
    public void collectionAsksForPermissionsFirstThenReportsEachType() throws Exception {
        // Collection without permissions fails with noPermissions and requests the same five
        // permissions.
        assertArrayEquals(new Object[]{false, "noPermissions"}, run("", "432"));
        assertArrayEquals(ALL, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(ALL);
        // Type 111 returns collectInfo as plain JSON text while any other type Base64-encodes it;
        // both report code -1.
        JSONObject info = result("111");
        assertTrue(new JSONObject(info.getString("collectInfo")).length() > 0);
        assertEquals(-1, info.getInt("code"));

        info = result("other");
        String collected = new String(Base64.getDecoder().decode(info.getString("collectInfo")), StandardCharsets.UTF_8);
        assertTrue(new JSONObject(collected).length() > 0);
        assertEquals(-1, info.getInt("code"));
    }

    /**
     * Runs collection for one type, requires success, and checks that the payload carries the
     * Wi-Fi IP and MAC before returning it for type-specific checks.
     */
    private JSONObject result(String type) throws Exception {
        Object[] result = run("", type);
        assertEquals(true, result[0]);
        JSONObject info = new JSONObject((String) result[1]);
        assertEquals(wifi[0], info.getString("ip"));
        assertEquals(wifi[1], info.getString("mac"));
        return info;
    }
}
