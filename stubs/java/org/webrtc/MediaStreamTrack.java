// Stand-in for WebRTC's MediaStreamTrack (media engine, not available here): an audio or video track.
package org.webrtc;

public abstract class MediaStreamTrack {
    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    private final String id;
    private volatile boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public abstract String kind();

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        // Always true here; WebRTC returns what the native track reports.
        return true;
    }

    @Override
    public String toString() {
        return kind() + ":" + id;
    }
}
