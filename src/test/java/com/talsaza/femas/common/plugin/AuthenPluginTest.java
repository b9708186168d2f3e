/*
 * Calls AuthenPlugin through TestSupport.run with a real WebView and checks two functions. 1001
 * returns the salted MD5 of a password as a fixed hex digest. 1003 returns JSON with the device ID
 * and a license that, once decrypted with the market key, contains that device ID, the company and
 * the date passed in.
 */
package com.talsaza.femas.common.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.talsaza.femas.TestSupport;
import com.talsaza.femas.authen.AuthenUtil;
import com.talsaza.femas.authen.UserApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenPluginTest {
    @Test
    public void saltedMd5AndMarketLicense() throws Exception {
        // Clears the shared UserApi instance so an earlier test's state cannot carry over.
        UserApi.instance = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        AuthenPlugin plugin = new AuthenPlugin();

        assertArrayEquals(new Object[]{true, "2966aca2719cc31d3143e4fad33efc09"},
                TestSupport.run(plugin, activity, webView, "1001", "{\"pwd\":\"123456\"}"));

        Object[] result = TestSupport.run(plugin, activity, webView, "1003", "{\"company\":\"飞马\",\"date\":\"20261216\"}");
        JSONObject json = new JSONObject((String) result[1]);
        String deviceId = AuthenUtil.computeDeviceId(activity);
        // A 32-character ID, which must equal the one in the plugin's reply.
        assertEquals(32, deviceId.length());
        assertEquals(deviceId, json.getString("deviceId"));
        String license = TestSupport.decrypt("sdk_pub_market", json.getString("license"));
        assertTrue(license.contains(deviceId) && license.contains("飞马") && license.contains("20261216"));
    }
}
