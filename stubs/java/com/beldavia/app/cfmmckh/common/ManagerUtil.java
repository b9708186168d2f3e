// Stand-in for the account-opening SDK's ManagerUtil (com.beldavia.app.cfmmckh): asks the broker
// address service for a broker's account-opening address over HTTP.
package com.beldavia.app.cfmmckh.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ManagerUtil {
    /** System property that, when set, replaces the service address the caller names (e.g. a loopback server). */
    public static final String URL_PROPERTY = "beldavia.url";

    /**
     * GET {url}/getBeldaviaUrl?brokerId=..., on a new thread with no Looper. A 2xx JSON object answers
     * success with its map, an empty 2xx body success(null); any other status or an I/O error answers fail.
     */
    public static void getBeldaviaUrl(String url, String brokerId, HttpCallback callback) {
        String base = System.getProperty(URL_PROPERTY, url);
        Thread thread = new Thread(() -> {
            Map<String, Object> map;
            try {
                URL address = new URL(base + "/getBeldaviaUrl?brokerId=" + URLEncoder.encode(brokerId, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) address.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    connection.disconnect();
                    callback.fail("HTTP " + code);
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        body.write(buf, 0, len);
                    }
                }
                connection.disconnect();
                map = new Gson().fromJson(body.toString("UTF-8"), new TypeToken<Map<String, Object>>() {
                }.getType());
            } catch (Exception e) {
                callback.fail(String.valueOf(e.getMessage()));
                return;
            }
            callback.success(map);
        }, "beldavia-url");
        thread.setDaemon(true);
        thread.start();
    }
}
