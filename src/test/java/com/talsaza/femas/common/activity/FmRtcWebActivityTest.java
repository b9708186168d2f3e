/*
 * Drives FmRtcWebActivity under Robolectric and checks its WebView through shadows. It loads one
 * fixed page with JavaScript on, and its WebViewClient keeps navigation on that page. Its
 * WebChromeClient grants camera and microphone only to that page's origin. JavaScript alerts
 * become native dialogs that confirm or cancel the JsResult. setUp builds a fresh activity for
 * each test, and every test reaches the clients through shadowOf(webView), so both clients must
 * already be installed when setup() returns.
 */
package com.talsaza.femas.common.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talsaza.femas.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FmRtcWebActivityTest {
    /**
     * The only page the activity may show; permission requests are judged by whether their origin
     * has this page's scheme, host and port.
     */
    private static final String PAGE = "https://rtc-web.example:8443";
    private FmRtcWebActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the WebView is configured and the page already
        // loaded before any test body runs.
        activity = Robolectric.buildActivity(FmRtcWebActivity.class).setup().get();
        webView = activity.findViewById(R.id.rtc_webview);
    }

    @Test
    public void loadsItsPageAndStaysOnIt() {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Loading something else first gives the next check meaning: the last loaded URL can only
        // be PAGE again if the override loaded it anew.
        webView.loadUrl("about:blank");
        // True tells the WebView not to follow the link itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/x"));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Feeds the chrome client a camera-plus-microphone request from the given origin and returns
     * what it answered: one "grant", one "deny", or an empty list if it did neither, which fails
     * every caller's assertion.
     */
    private List<String> request(String origin) {
        List<String> answer = new ArrayList<>();
        String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return origin == null ? null : Uri.parse(origin);
            }

            public String[] getResources() {
                return resources;
            }

            public void grant(String[] granted) {
                // A grant must cover exactly the two requested resources in the same order; a
                // partial grant fails here.
                assertArrayEquals(resources, granted);
                answer.add("grant");
            }

            public void deny() {
                answer.add("deny");
            }
        });
        return answer;
    }

    @Test
    public void grantsPermissionRequestsOnlyToItsOrigin() {
        // Traced: upper-case scheme and host with an extra path still match, so case and path are
        // ignored; dropping the port, switching to http or changing the host each deny, and a null
        // origin denies rather than throwing.
        assertEquals(List.of("grant"), request(PAGE));
        assertEquals(List.of("grant"), request("HTTPS://RTC-WEB.EXAMPLE:8443/call"));
        assertEquals(List.of("deny"), request("https://rtc-web.example"));
        assertEquals(List.of("deny"), request("http://rtc-web.example:8443"));
        assertEquals(List.of("deny"), request("https://evil.example:8443"));
        assertEquals(List.of("deny"), request(null));
    }

    /**
     * True from onJsAlert means the app shows the alert itself; the dialog's message view must
     * carry the alert text.
     */
    private AlertDialog alert(JsResult result) {
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, PAGE, "Camera ready", result));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Camera ready", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void alertIsNativeDialogThatConfirmsOrCancels() {
        List<Boolean> confirmed = new ArrayList<>();
        alert(new JsResult(r -> confirmed.add(r.getResult()))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the paused main looper runs whatever the click posted before the result is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(true), confirmed);
        // Robolectric's JsResult records a cancel instead of answering the receiver
        JsResult cancelled = new JsResult(r -> confirmed.add(r.getResult()));
        // Cancelling the dialog, not pressing a button, has to reach the JsResult as a cancel.
        alert(cancelled).cancel();
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(cancelled).wasCancelled());
        // Still only the first answer, so the cancel did not also confirm.
        assertEquals(List.of(true), confirmed);
    }
}
