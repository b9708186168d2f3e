// Stand-in for WebRTC's CameraEnumerator (media engine, not available here).
package org.webrtc;

public interface CameraEnumerator {
    /** getDeviceNames. */
    String[] a();

    /** isFrontFacing. */
    boolean b(String deviceName);

    /** createCapturer. */
    CameraVideoCapturer a(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
