// Stand-in for WebRTC's CapturerObserver (media engine, not available here): how a capturer reports to
// its video source.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
