/*
 * Runs FmRtcActivity against a local signaling WebSocket stub, whose address is passed in the
 * "fm.signaling.url" system property. A shadow front-facing camera "1" is registered before each
 * test. Real WebSocket clients play the other participants. The activity joins, sends an SDP offer
 * tagged with the uuid from its "params" extra, applies a peer's answer and attaches the remote
 * track to the remote surface view. Other tests cover teardown on stop, rebuild on start,
 * capture-thread release on destroy, a call without video, and the permission request with code
 * 112.
 */
package com.talsaza.femas.common.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.talsaza.femas.stub.SignalingServer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.PeerConnection;
import org.webrtc.VideoTrack;

import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FmRtcActivityTest {
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private SignalingServer signaling;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, and url() reports the address that was actually bound.
        signaling = new SignalingServer(0).startAndWait();
        // Set before any activity in these tests is started, and cleared in tearDown so it does
        // not leak into other test classes.
        System.setProperty("fm.signaling.url", signaling.url());
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("1", front);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("fm.signaling.url");
        // Clears the property before stopping the stub, so nothing later picks up the address of a
        // closed server.
        signaling.stop();
    }

    private ActivityController<FmRtcActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FmRtcActivity.class).putExtra("params", "uuid-1");
        return Robolectric.buildActivity(FmRtcActivity.class, intent).setup();
    }

    /**
     * The fields read this way are private state of the activity, checked by name through
     * reflection.
     */
    private static Object field(Object activity, String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    /** Polls the main looper until the condition holds, ten seconds at most. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds, so
        // that work posted from network and capture threads gets to run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs anything queued by the final round. If the condition is still false
        // after the timeout, the assertion fails.
        shadowOf(getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private WebSocketClient peer(BlockingQueue<String> received) throws Exception {
        WebSocketClient client = new WebSocketClient(URI.create(signaling.url())) {
            @Override public void onOpen(ServerHandshake handshake) {}
            // Every message goes into the queue, and the tests read it with a bounded poll.
            @Override public void onMessage(String message) { received.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) {}
            @Override public void onError(Exception ex) {}
        };
        // Fails the test if the stub does not accept the connection within ten seconds.
        assertTrue(client.connectBlocking(10, TimeUnit.SECONDS));
        return client;
    }

    private static String answer(String offer, String name, String uuid) throws Exception {
        // Reuses the offer SDP as the answer, with every "ARDAMS" renamed. The remote track id
        // then shows which answer was applied: "ARDAMSv0" becomes "peerv0" or "echov0".
        JSONObject sdp = new JSONObject().put("type", "answer").put("sdp", offer.replace("ARDAMS", name));
        return new JSONObject().put("sdp", sdp).put("uuid", uuid).toString();
    }

    @Test
    public void callOffersToTheJoinedPeerAndShowsItsVideo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        FmRtcActivity activity = start().get();
        assertNotNull(field(activity, "localVideoTrack"));
        // The activity's own socket must be the stub's single connection before the peer joins.
        await(() -> signaling.getConnections().size() == 1);
        TextView status = activity.findViewById(com.talsaza.femas.common.R.id.textView);

        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClient peer = peer(received);
        // The joining peer first receives the participant count, 2, and then the activity's offer.
        assertEquals("{\"clientNumber\":2}", received.poll(10, TimeUnit.SECONDS));
        JSONObject offer = new JSONObject(received.poll(10, TimeUnit.SECONDS));
        assertEquals("uuid-1", offer.getString("uuid"));
        assertEquals("offer", offer.getJSONObject("sdp").getString("type"));
        String offerSdp = offer.getJSONObject("sdp").getString("sdp");
        // The offer carries the local stream and track ids that answer() later renames.
        assertTrue(offerSdp.contains("a=msid:ARDAMS ARDAMSv0"));
        // With a second participant present, the waiting status is hidden.
        await(() -> status.getVisibility() == View.GONE);

        // Its own uuid echoed back is dropped; the peer's answer is applied
        peer.send(answer(offerSdp, "echo", "uuid-1"));
        peer.send(answer(offerSdp, "peer", "uuid-2"));
        await(() -> field(activity, "remoteVideoTrack") != null);
        VideoTrack remote = (VideoTrack) field(activity, "remoteVideoTrack");
        assertEquals("peerv0", remote.id());
        assertTrue(((List<?>) field(remote, "sinks")).contains(activity.findViewById(com.talsaza.femas.common.R.id.RemoteSurfaceView)));
        // STABLE means the offer/answer exchange has completed on the activity's peer connection.
        assertEquals(PeerConnection.SignalingState.STABLE, field(field(activity, "peerConnection"), "signalingState"));

        WebSocketClient third = peer(new LinkedBlockingQueue<>());
        // A third participant brings the status view back with its waiting message.
        await(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("当前等待 1 人...", status.getText().toString());
        third.closeBlocking();
        peer.closeBlocking();
    }

    private static long captureThreads() {
        // Counts live threads named "CaptureThread". The test compares against a baseline because
        // threads from earlier tests may still exist.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("CaptureThread")).count();
    }

    @Test
    public void stopTearsTheCallDownAndDestroyReleasesTheCapture() throws Exception {
        // The baseline is taken before this test starts any capture.
        long threads = captureThreads();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        ActivityController<FmRtcActivity> controller = start();
        FmRtcActivity activity = controller.get();
        // Pausing and stopping must drop the peer connection, the HTTP client and the web socket,
        // and hide the status view.
        controller.pause().stop();
        assertNull(field(activity, "peerConnection"));
        assertNull(field(activity, "httpClient"));
        assertNull(field(activity, "webSocket"));
        assertEquals(View.GONE, activity.findViewById(com.talsaza.femas.common.R.id.textView).getVisibility());
        // Starting the same activity instance again must build a new peer connection.
        controller.start();
        assertNotNull(field(activity, "peerConnection"));
        controller.stop().destroy();
        // Destroy must end this test's capture thread, bringing the count back to the baseline.
        await(() -> captureThreads() == threads);
    }

    @Test
    public void withoutCameraTheCallStartsWithoutVideo() {
        // Removes the only registered camera, so the activity finds nothing to capture from.
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).removeCamera("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        FmRtcActivity activity = start().get();
        // No capturer without a camera, but the peer connection is still built.
        assertNull(field(activity, "videoCapturer"));
        assertNotNull(field(activity, "peerConnection"));
    }

    @Test
    public void withoutPermissionsRequestsThemThenStartsOrExits() {
        // With no permissions granted, the activity requests CAMERA and RECORD_AUDIO with code 112
        // and builds no call.
        FmRtcActivity activity = start().get();
        assertArrayEquals(PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(field(activity, "peerConnection"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // The grant result is delivered by hand after the permissions are granted, and the
        // capturer and connection then appear.
        activity.onRequestPermissionsResult(112, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(field(activity, "videoCapturer"));
        assertNotNull(field(activity, "peerConnection"));

        // Denied, rationale still possible: the screen closes without a dialog
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        activity = start().get();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Camera is denied while a rationale may still be shown. The screen finishes and shows no
        // dialog.
        activity.onRequestPermissionsResult(112, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Permanently denied: the settings dialog opens this app's settings page
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        activity = start().get();
        // Both are denied and no rationale is possible, which is treated as a permanent denial and
        // opens the settings dialog.
        activity.onRequestPermissionsResult(112, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that work queued by the button click runs before the started activity is read.
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is this app's own details page, and the screen closes afterwards.
        assertEquals(Uri.parse("package:com.talsaza.femas.app"), settings.getData());
        assertTrue(activity.isFinishing());
    }
}
