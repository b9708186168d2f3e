// Stand-in for WebRTC's VideoSink (media engine, not available here): receives a video track's frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
