// Stand-in for WebRTC's AudioTrack (media engine, not available here): a track fed by an audio source.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    private final M source;

    AudioTrack(String id, M source) {
        super(id);
        this.source = source;
    }

    @Override
    public String kind() {
        return AUDIO_TRACK_KIND;
    }
}
