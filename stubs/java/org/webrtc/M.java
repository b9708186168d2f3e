// Stand-in for WebRTC's AudioSource (media engine, not available here): the microphone source with the
// constraints it was made with.
package org.webrtc;

public class M {
    private final sb constraints;

    M(sb constraints) {
        this.constraints = constraints;
    }
}
