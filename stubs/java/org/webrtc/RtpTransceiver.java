// Stand-in for WebRTC's RtpTransceiver (media engine, not available here): one negotiated media section.
package org.webrtc;

/**
 * Empty here, unlike WebRTC's RtpTransceiver, which gives its sender, receiver, media type and
 * direction.
 */
public class RtpTransceiver {
    RtpTransceiver() {
    }
}
