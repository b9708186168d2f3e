// Stand-in for WebRTC's CameraVideoCapturer (media engine, not available here): a capturer of one camera,
// with its camera events.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /**
     * Lacks WebRTC's onCameraDisconnected, onCameraFreezed and onFirstFrameAvailable.
     */
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraOpening(String cameraName);

        void onCameraClosed();
    }
}
