// Stand-in for WebRTC's MediaStream (media engine, not available here): a labelled group of tracks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new CopyOnWriteArrayList<>();
    public final List<VideoTrack> videoTracks = new CopyOnWriteArrayList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean addTrack(AudioTrack track) {
        // A null track gives false here; WebRTC's addTrack reads the track's native handle and
        // would throw.
        return track != null && !audioTracks.contains(track) && audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return track != null && !videoTracks.contains(track) && videoTracks.add(track);
    }

    @Override
    public String toString() {
        return "[" + id + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
