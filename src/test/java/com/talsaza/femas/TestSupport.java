/*
 * Test helpers shared by the library and app tests. decrypt reverses the app's RSA encryption with
 * PKCS#8 private keys stored as test resources under /keys. connectWifi makes Robolectric's Wi-Fi
 * and connectivity services report a connection that uses a real address of this machine.
 * recordingWebView and run call a hybrid plugin the way its manager does, then wait on the main
 * looper for the JavaScript callback the plugin evaluates and parse its two arguments.
 */
package com.talsaza.femas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.syvarel.hybridx.plugin.Plugin;
import org.syvarel.hybridx.plugin.PluginCallContext;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

/** Shared test steps: keys under resources/keys, a Wi-Fi connection, plugin calls as PluginManager makes them. */
public class TestSupport {
    public static String decrypt(String key, String base64) throws Exception {
        // Strips the PEM header and footer lines and all whitespace, leaving only the Base64 body
        // that PKCS8EncodedKeySpec needs.
        String pem = new String(TestSupport.class.getResourceAsStream("/keys/" + key + ".key").readAllBytes(),
                StandardCharsets.UTF_8).replaceAll("-----[A-Z ]+-----|\\s", "");
        // Decryption only succeeds when the ciphertext was made with the matching public key and
        // PKCS#1 v1.5 padding. Otherwise doFinal throws and the calling test fails.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** Connects Wi-Fi with the IPv4 address of this machine's first interface with a hardware address: {ip, MAC}. */
    public static String[] connectWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(n.getInetAddresses())) {
                // Loopback addresses and interfaces without a hardware address are skipped,
                // because the caller needs both an IPv4 address and a MAC.
                if (a instanceof Inet4Address && !a.isLoopbackAddress() && n.getHardwareAddress() != null) {
                    WifiInfo info = ShadowWifiInfo.newInstance();
                    shadowOf(info).setInetAddress(a);
                    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
                    // Marks the active network as connected Wi-Fi, so code that checks the
                    // connection type sees Wi-Fi rather than nothing.
                    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                                    0, true, NetworkInfo.State.CONNECTED));
                    StringBuilder mac = new StringBuilder();
                    // Each byte becomes a colon and two uppercase hex digits, and substring(1)
                    // drops the leading colon. For example, bytes 0x0A,0x1B give ":0A:1B", which
                    // becomes "0A:1B".
                    for (byte b : n.getHardwareAddress()) mac.append(String.format(":%02X", b));
                    return new String[]{a.getHostAddress(), mac.substring(1)};
                }
            }
        }
        // Fails on a machine with no suitable interface, instead of returning values that could
        // never match.
        throw new AssertionError("this machine has no interface with an IPv4 and a hardware address");
    }

    /** A WebView shown by the activity (so that posts run) that records every script it evaluates. */
    public static WebView recordingWebView(Activity activity, List<String> scripts) {
        WebView webView = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
                // Calling super keeps ShadowWebView recording the script, which run reads through
                // getLastEvaluatedJavascript.
                super.evaluateJavascript(script, callback);
            }
        };
        // Setting the WebView as the content view places it in a shown activity, so work posted to
        // it runs.
        activity.setContentView(webView);
        return webView;
    }

    /** Runs the plugin as PluginManager does and waits for the page's callback: {success, message}. */
    public static Object[] run(Plugin plugin, Activity activity, WebView webView, String action, String params)
            throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        // Compared by reference below, so any newly evaluated script counts as the callback, even
        // one whose text equals the previous one.
        String before = shadow.getLastEvaluatedJavascript();
        plugin.execute(new PluginCallContext(activity, webView, "cb"), action, params);
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, roughly ten seconds, so
        // that work the plugin posts from other threads gets to run.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadow.getLastEvaluatedJavascript();
            if (js != before) {
                // Takes the text between "cb(" and the last ");}})" as the callback's argument
                // list and wraps it in brackets to parse as JSON. For example,
                // ...cb(true,"ok");}}) yields [true,"ok"].
                JSONArray args = new JSONArray("[" + js.substring(js.indexOf("cb(") + 3, js.lastIndexOf(");}})")) + "]");
                return new Object[]{args.getBoolean(0), args.getString(1)};
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no callback for " + action);
    }
}
