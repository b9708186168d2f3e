// Stand-in for WebRTC's AudioSource (media engine, not available here): the microphone source.
package org.webrtc;

public class AudioSource {
    /**
     * This takes no argument, whereas WebRTC's AudioSource is built from a native source handle.
     */
    AudioSource() {
    }
}
