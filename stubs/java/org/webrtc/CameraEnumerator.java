// Stand-in for WebRTC's CameraEnumerator (media engine, not available here).
package org.webrtc;

/**
 * Lacks WebRTC's isBackFacing and getSupportedFormats.
 */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
