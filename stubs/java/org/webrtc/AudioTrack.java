// Stand-in for WebRTC's AudioTrack (media engine, not available here): a track of the microphone.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    /**
     * This takes an id string, whereas WebRTC's AudioTrack is built from a native track handle.
     */
    AudioTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return AUDIO_TRACK_KIND;
    }
}
