// Stand-in for WebRTC's VideoFrame (media engine, not available here): one captured frame's size,
// rotation and capture time.
package org.webrtc;

/**
 * Carries no pixel buffer or reference count, unlike WebRTC's VideoFrame.
 */
public class VideoFrame {
    public final int width;
    public final int height;
    public final int rotation;
    public final long timestampNs;

    public VideoFrame(int width, int height, int rotation, long timestampNs) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }
}
