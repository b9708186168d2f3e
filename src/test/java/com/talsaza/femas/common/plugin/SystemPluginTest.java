/*
 * Runs SystemPlugin functions through a PluginCallContext whose callback name is "cb", on a
 * WebView that records evaluated JavaScript, and checks the effect each one leaves: download
 * progress and install, window flags, started intents, a gallery insert and toasts. run idles the
 * main looper after execute, so synchronous effects can be checked at once. The download finishes
 * later, so its test polls with await. A local HttpServer serves the file and is stopped after
 * each test.
 */
package com.talsaza.femas.common.plugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import com.talsaza.femas.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.syvarel.hybridx.plugin.PluginCallContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SystemPluginTest {
    /**
     * Every script the recording WebView evaluates, in order; the download test reads its first
     * entry.
     */
    private final List<String> js = new ArrayList<>();
    private Activity activity;
    private WebView webView;
    private HttpServer server;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = TestSupport.recordingWebView(activity, js);
        // FileProvider keeps its roots statically, from an earlier test's temporary folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    private void run(String funcId, String params) {
        // A fresh plugin for every call, so no plugin state carries from one call to the next.
        new SystemPlugin().execute(new PluginCallContext(activity, webView, "cb"), funcId, params);
        shadowOf(getMainLooper()).idle();
    }

    private String last() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * Up to 200 rounds of 50 ms, about 10 s, idling the looper each round so callbacks posted by
     * the download can run; fails if the condition never holds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void downloadReportsProgressThenInstalls() throws Exception {
        byte[] apk = new byte[10000];
        // The cast wraps, so bytes cycle through all 256 values and the saved file can be compared
        // byte for byte.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        // Port 0 binds a free loopback port; the request URL is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", ex -> {
            // The full length is sent up front; progress reaches the callback as percentages, 20
            // first and 100 last.
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        server.start();
        run("1001", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
        // The install-failure toast marks the end of the run, after the file has been saved.
        await(() -> "安装失败".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "femasapp-release.apk").toPath()));
        // Progress goes through cb as strings with true: the first report is 20, the last 100.
        assertTrue(js.get(0).contains("cb(true,\"20\")"));
        assertTrue(last().contains("cb(true,\"100\")"));

        server.stop(0);
        // With the server stopped, the same call reports the download-failure text through cb with
        // false.
        run("1001", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
        await(() -> last().contains("cb(false,\"文件下载失败\")"));
    }

    @Test
    public void installsThroughFileProvider() throws Exception {
        // Registering an activity that handles ACTION_VIEW for the APK type lets the install
        // intent resolve and be started.
        ComponentName installer = new ComponentName("com.example.installer", "com.example.installer.Install");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installer, filter);
        // Installs the file already in the download folder; the empty params are not used.
        run("1002", "");
        Intent install = started();
        // The APK is shared as a content URI from the app's FileProvider under
        // external_files/Download, not as a file path.
        assertEquals(Uri.parse("content://com.talsaza.femas.app.femas.provider/external_files/Download/femasapp-release.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer open that content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void blocksScreenshots() {
        run("1005", "");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void opensExternalAddress() {
        run("1006", "https://www.example.com/a");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.example.com/a"), intent.getData());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void savesImageToGallery() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 bitmap encoded as PNG, then passed as a data URI with base64 and no line breaks.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        run("1007", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        assertEquals("已保存至本地相册", ShadowToast.getTextOfLatestToast());
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The PNG input is stored as JPEG in DCIM/Camera through the content resolver.
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("DCIM/Camera", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }

    @Test
    public void keepsScreenOnOrLetsItGo() {
        // The argument is read without regard to case: "TRUE" sets the flag and "false" clears it.
        run("1009", "TRUE");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        run("1009", "false");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void opensStorePageOfGivenAppOrItself() {
        // An empty package name falls back to the app's own ID in the store URI.
        run("1010", "");
        assertEquals(Uri.parse("market://details?id=com.talsaza.femas.app"), started().getData());
        run("1010", "com.example.other");
        Intent intent = started();
        assertNotNull(intent);
        assertEquals(Uri.parse("market://details?id=com.example.other"), intent.getData());
    }
}
