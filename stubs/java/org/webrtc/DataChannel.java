// Stand-in for WebRTC's DataChannel (media engine, not available here): a channel the remote side opens.
// This stand-in negotiates no data channels, so none is ever made.
package org.webrtc;

/**
 * No methods here, unlike WebRTC's DataChannel.
 */
public class DataChannel {
    private DataChannel() {
    }
}
