/*
 * Runs a one-to-one video call with WebRTC: it captures the camera and microphone, reaches a
 * signaling server over a WebSocket, and starts an offer once the server reports two clients.
 * onCreate sets up the EGL context and factory, then checkPermission either starts local media
 * right away or asks for permissions, and startAfterPermissionGranted completes that path. Each
 * onStart builds a new peer connection and socket, and each onStop tears them down, while local
 * tracks, the capturer and the renderers stay until onDestroy. Every outgoing ICE or offer message
 * carries the intent's params value as uuid, and incoming messages with the same uuid are dropped
 * as this device's own. Socket setup runs on a background thread, and the httpClient field acts as
 * a generation token so that a socket from a closed client is never stored.
 */
package com.talsaza.femas.common.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsaza.femas.common.R;
import com.talsaza.femas.common.util.FmGsonUtil;
import com.talsaza.femas.common.util.DebugLog;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class FmRtcActivity extends Activity implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {
    private static final String TAG = "FmRtcActivity";
    /**
     * Both permissions are checked together, so missing either one counts as not granted.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Static, so every instance shares it, and each onCreate overwrites it from the intent extra.
     */
    private static String params;

    /**
     * Gates onStart and onStop, so no call is started or stopped before local media exists.
     */
    private boolean permissionsGranted;
    /**
     * Set on the first two-client count and cleared only in stopCall, so at most one offer goes
     * out per call.
     */
    private boolean remoteJoined;
    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;
    private TextView statusView;
    /**
     * Written only while the client that made it is still httpClient, and nulled by closeSocket;
     * the ICE and offer senders use whatever it holds at send time.
     */
    private WebSocket webSocket;

    private VideoTrack localVideoTrack;
    private AudioTrack localAudioTrack;
    private VideoTrack remoteVideoTrack;

    /**
     * Stays null on a device without a usable camera; startCall then adds no local stream.
     */
    private VideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private PeerConnection peerConnection;
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * One instance serves createOffer, setLocalDescription and setRemoteDescription, so its
     * callbacks report all three.
     */
    private final SDPObserver sdpObserver = new SDPObserver();
    private final PCObserver pcObserver = new PCObserver();
    /**
     * Replaced on each initSocket and nulled by closeSocket; socket callbacks compare it with
     * their own client to tell whether they are still current.
     */
    private OkHttpClient httpClient;
    private EglBase eglBase;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under a transparent status bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fm_activity_rtc);
        localRenderer = findViewById(R.id.LocalSurfaceView);
        remoteRenderer = findViewById(R.id.RemoteSurfaceView);
        statusView = findViewById(R.id.textView);
        // Missing extra leaves params null.
        params = getIntent().getStringExtra("params");

        // The same eglBase.getEglBaseContext() value is handed to the factory, the capture helper and both
        // renderers.
        eglBase = EglBase.create();
        // Must exist before checkPermission, which may call startLocalMedia synchronously, and
        // that uses the factory at once.
        peerConnectionFactory = createPeerConnectionFactory(eglBase,
                this);
        checkPermission();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start after a permission request this returns early, and
        // startAfterPermissionGranted starts the call instead.
        if (!permissionsGranted) {
            return;
        }
        startCall();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopCall releases only the per-call parts; the next onStart reuses the local tracks and
        // capturer.
        if (!permissionsGranted) {
            return;
        }
        stopCall();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }

    /**
     * The value must equal the request code used in checkPermission (112). EasyPermissions invokes
     * this method after that request, and it re-checks both permissions before starting local
     * media and the call, which onStart skipped while they were missing.
     */
    @AfterPermissionGranted(112)
    private void startAfterPermissionGranted() {
        if (EasyPermissions.hasPermissions(this,
                PERMISSIONS)) {
            permissionsGranted = true;
            startLocalMedia();
            startCall();
        }
    }

    /**
     * Only onIceCandidate and onAddTrack act; every other callback just logs.
     */
    private class PCObserver implements PeerConnection.Observer {

        @Override
        public void onIceCandidate(final IceCandidate iceCandidate) {
            // Each local candidate is sent as
            // {"ice":{"candidate":…,"sdpMLineIndex":…,"sdpMid":…},"uuid":params}.
            DebugLog.debug(TAG, "onIceCandidate: " + iceCandidate);
            JsonObject innerPayload = new JsonObject();
            JsonObject wholePayload = new JsonObject();
            innerPayload.addProperty("candidate", iceCandidate.sdp);
            innerPayload.addProperty("sdpMLineIndex", iceCandidate.sdpMLineIndex);
            innerPayload.addProperty("sdpMid", iceCandidate.sdpMid);
            wholePayload.add("ice", innerPayload);
            wholePayload.addProperty("uuid", params);
            webSocket.send(FmGsonUtil.toJson(wholePayload));
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            DebugLog.debug(TAG, "onIceConnectionChange: ");
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            DebugLog.debug(TAG, "onConnectionChange: ");
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            DebugLog.debug(TAG, "onIceConnectionReceivingChange: ");
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            DebugLog.debug(TAG, "onIceGatheringChange: ");
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            DebugLog.debug(TAG, "onIceCandidatesRemoved: ");
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            DebugLog.debug(TAG, "onAddStream: ");
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            DebugLog.debug(TAG, "onRemoveStream: ");
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            DebugLog.debug(TAG, "onSignalingChange: ");
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            DebugLog.debug(TAG, "onDataChannel: " + dataChannel);
        }

        @Override
        public void onRenegotiationNeeded() {
            DebugLog.debug(TAG, "onRenegotiationNeeded: ");
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            // Only video tracks are attached to a renderer; audio tracks pass through untouched.
            DebugLog.debug(TAG, "onAddTrack: ");
            MediaStreamTrack track = receiver.track();
            if (track instanceof VideoTrack) {
                remoteVideoTrack = (VideoTrack) track;
                remoteVideoTrack.setEnabled(true);
                // Frames reach remoteRenderer only because startLocalMedia already initialized it
                // with the shared EGL context.
                remoteVideoTrack.addSink(remoteRenderer);
            }
        }

        @Override
        public void onTrack(RtpTransceiver transceiver) {
            DebugLog.debug(TAG, "onTrack: ");
        }

        @Override
        public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState newState) {
            DebugLog.debug(TAG, "onStandardizedIceConnectionChange: ");
        }
    }

    private class SDPObserver implements SdpObserver {

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            DebugLog.debug(TAG, "onCreateSuccess: " + sessionDescription);
            if (sessionDescription.type != SessionDescription.Type.OFFER) {
                return;
            }
            peerConnection.setLocalDescription(sdpObserver, sessionDescription);
            DebugLog.debug(TAG, "setLocalSDP: " + peerConnection.getLocalDescription());
            JsonObject payloadInner = new JsonObject();
            JsonObject payload = new JsonObject();
            payloadInner.addProperty("sdp", sessionDescription.description);
            payloadInner.addProperty("type", "offer");
            payload.add("sdp", payloadInner);
            payload.addProperty("uuid", params);
            webSocket.send(FmGsonUtil.toJson(payload));
        }

        @Override
        public void onSetSuccess() {
            DebugLog.debug(TAG, "onSetSuccess: ");
        }

        @Override
        public void onCreateFailure(String error) {
            DebugLog.debug(TAG, "onCreateFailure: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            DebugLog.debug(TAG, "onSetFailure: " + error);
        }
    }

    private PeerConnection createPeerConnection(
            PeerConnectionFactory factory, PeerConnection.Observer observer) {
        // The ICE list holds this one TURN server with username and password, and the rest of
        // RTCConfiguration keeps the library defaults.
        PeerConnection.IceServer turnServer = PeerConnection.IceServer.builder("turn:turn-server.example:3478")
                .setUsername("YOUR_TURN_USERNAME")
                .setPassword("YOUR_TURN_PASSWORD")
                .createIceServer();
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        iceServers.add(turnServer);
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        return factory.createPeerConnection(rtcConfig, observer);
    }

    private PeerConnectionFactory createPeerConnectionFactory(EglBase rootEglBase, Context context) {
        // initialize must come before the builder, and it runs again on every onCreate.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
        return PeerConnectionFactory.builder()
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, true)).setVideoDecoderFactory(new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext()))
                .createPeerConnectionFactory();
    }

    private VideoCapturer createVideoCapturer(Context context) {
        // Camera2 is used when the device supports it; Camera1 is the fallback, with capture to
        // texture enabled.
        if (Camera2Enumerator.isSupported(context)) {
            return createCameraCapturer(new Camera2Enumerator(context));
        } else {
            return createCameraCapturer(new Camera1Enumerator(true));
        }
    }

    /**
     * Makes two passes over the same device list. The first covers devices for which enumerator.isFrontFacing
     * is true (the pass logged as front facing), the second the rest. The first non-null capturer
     * wins; null comes back for an empty list or when every device yields null.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        DebugLog.debug(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                DebugLog.debug(TAG,"Creating front facing camera capturer.");
                final CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        // Front facing camera not found, try something else
        DebugLog.debug(TAG,"Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                DebugLog.debug(TAG,"Creating other camera capturer.");
                final CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode,  @NonNull List<String> perms) {
        // A permanent denial shows a dialog that cannot be dismissed; both of its buttons end in
        // finish. An ordinary denial finishes at once.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AlertDialog.Builder(this)
                    .setMessage("应用需要访问摄像头和麦克风，否则无法正常使用，请打开设置")
                    .setPositiveButton("确定", (dialog, id) -> openAppSettings(dialog, id))
                    .setNegativeButton("取消", (dialog, id) -> exitOnCancel(dialog, id))
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            finish();
        }
    }

    private void openAppSettings(DialogInterface dialog, int id) {
        // The package: URI opens the system details page for this app, where permissions can be
        // switched on.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivity(settingsIntent);
        finish();
    }

    private void exitOnCancel(DialogInterface dialog, int id)
    {
        finish();
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        finish();
    }

    /**
     * The socket closes first, so no further signaling reaches the peer connection being disposed.
     * Capture stops and the remote sink is detached before dispose, and local tracks, capturer and
     * renderers are kept for the next startCall.
     */
    private void stopCall() {
        closeSocket();
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (remoteVideoTrack != null) {
            remoteVideoTrack.removeSink(remoteRenderer);
            remoteVideoTrack = null;
        }
        if(peerConnection!=null){
            peerConnection.dispose();
            peerConnection = null;
        }
        remoteJoined = false;
        statusView.setVisibility(View.GONE);
    }

    private void startCall() {
        // stopCall nulls the field, so every start after a stop builds a fresh connection.
        if (peerConnection == null) {
            peerConnection = createPeerConnection(
                peerConnectionFactory, pcObserver);
        }

        if (videoCapturer != null) {
            // Requests 1280x720 at 30 fps; the local stream carries both audio and video, and it
            // is added only when a capturer exists.
            videoCapturer.startCapture(1280, 720, 30);
            localVideoTrack.addSink(localRenderer);
            MediaStream localStream = peerConnectionFactory.createLocalMediaStream("ARDAMS");
            localStream.addTrack(localAudioTrack);
            localStream.addTrack(localVideoTrack);
            peerConnection.addStream(localStream);
        }
        // The socket comes last, so peerConnection is already set when a two-client message
        // triggers createOffer.
        initSocket();
    }

    private void startLocalMedia() {
        // false marks the source as a camera rather than a screencast.
        VideoSource videoSource = peerConnectionFactory.createVideoSource(false);
        // The same constraint set from createOfferOptions is used here for the audio source and
        // again for createOffer when the second client joins.
        AudioSource audioSource = peerConnectionFactory.createAudioSource(createOfferOptions());
        localVideoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0", videoSource);
        localAudioTrack = peerConnectionFactory.createAudioTrack("ARDAMSa0", audioSource);
        // Capture frames are delivered on a helper thread named "CaptureThread" that shares the
        // EGL context.
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread",
                eglBase.getEglBaseContext());
        videoCapturer = createVideoCapturer(this);
        // Without a camera the call goes on with audio only.
        if (videoCapturer != null) {
            videoCapturer.initialize(surfaceTextureHelper, this, videoSource.getCapturerObserver());
        }
        localVideoTrack.setEnabled(true);
        localAudioTrack.setEnabled(true);

        localRenderer.init(eglBase.getEglBaseContext(), null);
        localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        // Only the local preview is mirrored; the remote view is shown as received.
        localRenderer.setMirror(true);
        localRenderer.setEnableHardwareScaler(false);
        remoteRenderer.init(eglBase.getEglBaseContext(), null);
        remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        remoteRenderer.setEnableHardwareScaler(false);
    }

    private MediaConstraints createOfferOptions()
    {
        // A new instance is built on every call. The mandatory pair asks to receive both audio and
        // video.
        MediaConstraints offerOptions = new MediaConstraints();
        offerOptions.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        offerOptions.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        offerOptions.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        return offerOptions;
    }


    public void checkPermission() {
        if (!EasyPermissions.hasPermissions(this,
                PERMISSIONS)) {
            permissionsGranted = false;
            // The request code must match the @AfterPermissionGranted value on
            // startAfterPermissionGranted, or that method is not invoked after the grant.
            EasyPermissions.requestPermissions(this,"应用需要开启权限", 112,
                    PERMISSIONS);
        } else {
            permissionsGranted = true;
            startLocalMedia();
        }
    }

    @Override
    protected void onDestroy() {
        // The factory and eglBase are released last, because the capturer, helper and renderers
        // were all given that EGL context.
        super.onDestroy();
        localRenderer.release();
        remoteRenderer.release();
        if (videoCapturer != null) {
            videoCapturer.dispose();
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
        }
        peerConnectionFactory.dispose();
        eglBase.release();
    }

    /**
     * Shares the instance lock with initSocket and the socket thread's assignments. Nulling
     * httpClient makes any connect still in flight see a different client and cancel its own
     * socket.
     */
    public synchronized void closeSocket() {
        if(webSocket != null){
            try{
                // cancel drops the connection at once, with no close handshake.
                webSocket.cancel();
                webSocket = null;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(httpClient != null){
            try{
                httpClient.dispatcher().cancelAll();
                httpClient = null;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any previous socket and client are closed first, so the fields hold at most one of each. The
     * connect runs on a new thread with this call's client, and all timeouts are 5 seconds. A socket
     * made after that client was closed is cancelled rather than kept.
     */
    public synchronized void initSocket() {
        closeSocket();
        // Each call gets its own client, which the socket thread later matches against httpClient
        // by identity.
        final OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .build();
        httpClient = client;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The signaling address comes from a system property, falling back to the built-in
                // default.
                String url = System.getProperty("fm.signaling.url", "wss://signaling.example:8443");
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                WebSocket socket = client.newWebSocket(request, new WebSocketListener() {
                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        super.onClosed(webSocket, code, reason);
                        DebugLog.debug(TAG, "onClosed  code = " + code+",reason = "+reason);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        super.onClosing(webSocket, code, reason);
                        DebugLog.debug(TAG, "onClosing  code = " + code+",reason = "+reason);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                        super.onFailure(webSocket, t, response);
                        DebugLog.debug(TAG, "onFailure   response = " + response);
                    }

                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        super.onMessage(webSocket, text);
                        DebugLog.debug(TAG, "onMessage text = " + text);
                        JSONObject object;
                        try {
                            object = new JSONObject(text);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (object.has("clientNumber")) {
                            // A missing or non-numeric count reads as 0, and counts below 2 change
                            // nothing.
                            int num = object.optInt("clientNumber", 0);
                            // Fires only the first time the count is exactly 2. remoteJoined is
                            // set before the createOffer call, so later counts of 2 do not
                            // repeat it until stopCall resets the flag.
                            if (num == 2 && !remoteJoined) {
                                runOnUiThread(() -> hideStatusView());
                                remoteJoined = true;
                                peerConnection.createOffer(sdpObserver, createOfferOptions());
                            } else if (num > 2){
                                // With 4 clients connected, the status line shows 2 waiting.
                                runOnUiThread(() -> showWaitingCount(num));
                            }
                            return;
                        }
                        if (object.has("uuid")) {
                            String remoteUuid = object.optString("uuid", params);
                            // Only messages whose uuid matches params are dropped. Messages that
                            // carry no uuid at all still go on to the SDP check.
                            if (remoteUuid.equals(params)) {
                                return;
                            }
                        }

                        JSONObject sdpObj = object.optJSONObject("sdp");
                        // Messages without an SDP part (e.g. ICE candidates) are ignored
                        if (sdpObj == null) {
                            return;
                        }
                        String sdpType = sdpObj.optString("type", "");
                        // Only an answer is acted on; any other SDP type is dropped.
                        if (sdpType.equals("answer")) {
                            String sdpDetails = sdpObj.optString("sdp", "");
                            if (sdpDetails.equals("")) {
                                return;
                            }
                            SessionDescription remoteSdp =
                                    new SessionDescription(SessionDescription.Type.ANSWER,
                                            sdpDetails);
                            peerConnection.setRemoteDescription(sdpObserver, remoteSdp);
                        }
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, okio.ByteString bytes) {
                        super.onMessage(webSocket, bytes);
                        DebugLog.debug(TAG, "onMessage bytes = " + bytes.utf8());
                    }

                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        super.onOpen(webSocket, response);
                        synchronized (FmRtcActivity.this) {
                            // onOpen can run before newWebSocket has returned below, so it stores
                            // the socket only if this client is still current.
                            if (httpClient == client) {
                                FmRtcActivity.this.webSocket = webSocket;
                            }
                        }
                        DebugLog.debug(TAG, "onOpen response = " + response);
                    }

                    private void hideStatusView()
                    {
                        statusView.setVisibility(View.GONE);
                    }

                    private void showWaitingCount(int num)
                    {
                        // The count shown is clients beyond the two in the call, so 5 connected
                        // shows 3.
                        statusView.setText(String.format("当前等待 %d 人...", num-2));
                        statusView.setVisibility(View.VISIBLE);
                    }
                });
                synchronized (FmRtcActivity.this) {
                    // If closeSocket or a newer initSocket ran meanwhile, this socket is cancelled
                    // rather than stored.
                    if (httpClient == client) {
                        webSocket = socket;
                    } else {
                        socket.cancel();
                    }
                }
                // Shutting down the executor stops the client from accepting new calls. The socket
                // already made is not affected.
                client.dispatcher().executorService().shutdown();
            }
        }).start();
    }
}
