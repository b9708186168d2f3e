// Stand-in for WebRTC's CameraEnumerator (media engine, not available here).
package org.webrtc;

public interface na {
    /** getDeviceNames. */
    String[] a();

    /** isFrontFacing. */
    boolean b(String deviceName);

    /** createCapturer. */
    qa a(String deviceName, qa.CameraEventsHandler eventsHandler);
}
