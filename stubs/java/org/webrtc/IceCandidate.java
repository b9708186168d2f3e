// Stand-in for WebRTC's IceCandidate (media engine, not available here): a (sdpMid), b (sdpMLineIndex),
// c (the candidate line).
package org.webrtc;

public class IceCandidate {
    public final String a;
    public final int b;
    public final String c;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.a = sdpMid;
        this.b = sdpMLineIndex;
        this.c = sdp;
    }

    @Override
    public String toString() {
        return a + ":" + b + ":" + c;
    }
}
