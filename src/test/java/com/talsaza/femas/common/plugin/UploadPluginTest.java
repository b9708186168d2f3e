/*
 * Runs UploadPlugin against a local HTTP server that echoes the multipart request it receives, so
 * each part's headers and bytes can be checked in the answer given to the page callback. Each test
 * writes files into the activity's cache directory, runs the plugin, and reads the scripts the
 * WebView recorded. The tests cover success with progress reports, bad parameters, a failing
 * status and an unreachable server.
 */
package com.talsaza.femas.common.plugin;

import static android.os.Looper.getMainLooper;
import static com.talsaza.femas.common.plugin.SystemPluginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import com.talsaza.femas.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.syvarel.hybridx.plugin.PluginCallContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadPluginTest {
    private final List<String> js = new ArrayList<>();
    private Activity activity;
    private WebView webView;
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every evaluated script is appended to js, so earlier progress calls stay readable and
        // not only the last one.
        webView = TestSupport.recordingWebView(activity, js);
        // Answers the multipart body it got (its parts' headers and contents), or 500 for /broken
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            // The answer starts with a "got <content type>" line, so everything after the first
            // newline is exactly the body the client sent; the size check in the first test relies
            // on that.
            byte[] answer = ("got " + ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/broken") ? 500 : 200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void run(String params) {
        new UploadPlugin().execute(new PluginCallContext(activity, webView, "cb"), "upload", params);
        // Idling the main looper runs what the plugin posted there, such as an immediate
        // parameter-error callback; network answers still need await.
        shadowOf(getMainLooper()).idle();
    }

    private String last() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private String file(String name, String content) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void uploadsListedFilesWithProgressAndAnswer() throws Exception {
        String a = file("a.zzz", "first file");
        String b = file("b.qqq", "second file");
        run("{\"uploadUrl\":\"" + url + "/up\",\"fileList\":[{\"filePath\":\"" + a + "\",\"fileType\":\"image\"},"
                + "{\"filePath\":\"file://" + b + "\",\"fileName\":\"named.bin\"},{\"filePath\":\"/no/such/file\"}]}");
        await(() -> last() != null && last().contains("cb(true,\"got multipart"));
        String answer = arg(last(), 1);
        assertTrue(answer, answer.contains("filename=\"a.zzz\"\r\nContent-Type: image/*") && answer.contains("first file"));
        assertTrue(answer.contains("filename=\"named.bin\"\r\nContent-Type: file/*") && answer.contains("second file"));
        assertTrue(!answer.contains("no/such"));
        // The script before the final answer is taken as the last progress report.
        JSONObject progress = new JSONObject(arg(js.get(js.size() - 2), 1));
        assertEquals(progress.getLong("totalSize"), progress.getLong("curSize"));
        // Total size equals the echoed body length: for a 120-character answer whose newline sits
        // at index 20, that is 120 - 20 - 1 = 99.
        assertEquals(answer.length() - answer.indexOf('\n') - 1, progress.getLong("totalSize"));
    }

    /** An argument of the page callback that a script calls. */
    static String arg(String script, int i) throws Exception {
        // Takes the text between the last "){cb(" and the last ");}})();" as an argument list and
        // parses it as a JSON array, so for a script ending in "){cb(true,\"x\");}})();" index 1
        // gives x.
        return new JSONArray("[" + script.substring(script.lastIndexOf("){cb(") + 5, script.lastIndexOf(");}})();")) + "]").getString(i);
    }

    @Test
    public void parameterErrorsAndFailedUploads() throws Exception {
        String a = file("a.txt", "x");
        run("{\"fileList\":[{\"filePath\":\"" + a + "\"}]}");
        assertTrue(last().contains("cb(false,\"参数错误或不完整\")"));
        run("{\"uploadUrl\":\"" + url + "/up\",\"fileList\":[]}");
        assertTrue(last().contains("cb(false,\"参数错误或不完整\")"));
        run("not json");
        assertTrue(last().contains("cb(false,\"参数错误或不完整\")"));

        run("{\"uploadUrl\":\"" + url + "/broken\",\"fileList\":[{\"filePath\":\"" + a + "\"}]}");
        await(() -> last().contains("cb(false,\"上传失败，请稍后再试\")") && js.size() > 4);
        // With the server stopped the connection fails, and the callback gets that error's message
        // instead of the fixed failure text.
        server.stop(0);
        run("{\"uploadUrl\":\"" + url + "/up\",\"fileList\":[{\"filePath\":\"" + a + "\"}]}");
        await(() -> last().contains("cb(false,\"Failed to connect to"));
    }
}
