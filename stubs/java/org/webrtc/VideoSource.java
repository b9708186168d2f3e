// Stand-in for WebRTC's VideoSource (media engine, not available here): takes a capturer's frames through
// its CapturerObserver and hands them to the video tracks made from it.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private final CapturerObserver observer = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            // Each track gets the frame unchanged here, while WebRTC's source adapts frames to a
            // requested output format.
            for (VideoTrack track : tracks) {
                track.deliver(frame);
            }
        }
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return observer;
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }
}
