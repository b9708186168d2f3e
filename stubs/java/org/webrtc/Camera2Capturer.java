// Stand-in for WebRTC's Camera2Capturer (media engine, not available here): opens one camera through
// CameraManager and streams it into the capture helper's SurfaceTexture.
package org.webrtc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.view.Surface;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

class Camera2Capturer implements CameraVideoCapturer {
    private final Context context;
    private final String cameraId;
    private SurfaceTextureHelper helper;
    private CapturerObserver observer;
    private CameraDevice camera;
    private CameraCaptureSession session;
    private Surface surface;

    /**
     * No camera events handler is taken, so onCameraOpening, onCameraError and onCameraClosed are
     * never called here, unlike WebRTC's capturer.
     */
    Camera2Capturer(Context context, String cameraId) {
        this.context = context;
        this.cameraId = cameraId;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        this.helper = surfaceTextureHelper;
        this.observer = capturerObserver;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startCapture(int width, int height, int framerate) {
        helper.getSurfaceTexture().setDefaultBufferSize(width, height);
        surface = new Surface(helper.getSurfaceTexture());
        helper.startListening(timestampNs -> observer.onFrameCaptured(new VideoFrame(width, height, 0, timestampNs)));
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    camera = device;
                    try {
                        device.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(CameraCaptureSession captureSession) {
                                session = captureSession;
                                try {
                                    CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                                    request.addTarget(surface);
                                    // The target range is the exact requested rate; WebRTC instead
                                    // picks the closest range the camera supports.
                                    request.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(framerate, framerate));
                                    captureSession.setRepeatingRequest(request.build(), null, helper.getHandler());
                                    observer.onCapturerStarted(true);
                                } catch (CameraAccessException | RuntimeException e) {
                                    fail();
                                }
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession captureSession) {
                                fail();
                            }
                        }, helper.getHandler());
                    } catch (CameraAccessException e) {
                        fail();
                    }
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    device.close();
                    // A disconnect after a successful start reports onCapturerStarted(false) again
                    // in this stub; WebRTC reports such later failures through the camera events
                    // handler.
                    fail();
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    device.close();
                    fail();
                }
            }, helper.getHandler());
        } catch (CameraAccessException | RuntimeException e) {
            fail();
        }
    }

    private void fail() {
        observer.onCapturerStarted(false);
    }

    @Override
    public void stopCapture() throws InterruptedException {
        CountDownLatch closed = new CountDownLatch(1);
        helper.getHandler().post(() -> {
            helper.stopListening();
            if (session != null) {
                session.close();
                session = null;
            }
            if (camera != null) {
                camera.close();
                camera = null;
            }
            closed.countDown();
        });
        closed.await();
        observer.onCapturerStopped();
    }
}
