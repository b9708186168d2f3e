// Stand-in for WebRTC's RtpTransceiver (media engine, not available here): one negotiated media section
// (mid) with its receiver.
package org.webrtc;

public class RtpTransceiver {
    private final String mid;
    private final RtpReceiver receiver;

    RtpTransceiver(String mid, RtpReceiver receiver) {
        this.mid = mid;
        this.receiver = receiver;
    }
}
