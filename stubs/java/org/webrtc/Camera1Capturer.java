// Stand-in for WebRTC's Camera1Capturer (media engine, not available here): previews one
// android.hardware.Camera into the capture helper's SurfaceTexture, or through preview callbacks.
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

@SuppressWarnings("deprecation")
class Camera1Capturer implements CameraVideoCapturer {
    private final int index;
    private final boolean captureToTexture;
    private SurfaceTextureHelper helper;
    private CapturerObserver observer;
    private Camera camera;

    /**
     * This opens a camera by index, whereas WebRTC's public constructor takes a camera name and an
     * events handler.
     */
    Camera1Capturer(int index, boolean captureToTexture) {
        this.index = index;
        this.captureToTexture = captureToTexture;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        this.helper = surfaceTextureHelper;
        this.observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        helper.getHandler().post(() -> {
            try {
                camera = Camera.open(index);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPreviewSize(width, height);
                parameters.setPreviewFpsRange(framerate * 1000, framerate * 1000);
                camera.setParameters(parameters);
                camera.setPreviewTexture(helper.getSurfaceTexture());
                if (captureToTexture) {
                    helper.startListening(timestampNs -> observer.onFrameCaptured(new VideoFrame(width, height, 0, timestampNs)));
                } else {
                    // The preview bytes in data are ignored, so frames carry only size and time.
                    // WebRTC wraps the camera's NV21 preview data in the frame's buffer.
                    camera.setPreviewCallback((data, cam) -> observer.onFrameCaptured(
                            new VideoFrame(width, height, 0, System.nanoTime())));
                }
                camera.startPreview();
                observer.onCapturerStarted(true);
            } catch (IOException | RuntimeException e) {
                observer.onCapturerStarted(false);
            }
        });
    }

    @Override
    public void stopCapture() throws InterruptedException {
        CountDownLatch closed = new CountDownLatch(1);
        helper.getHandler().post(() -> {
            helper.stopListening();
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            closed.countDown();
        });
        closed.await();
        observer.onCapturerStopped();
    }
}
