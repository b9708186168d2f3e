// Stand-in for WebRTC's EglBase factory (media engine, not available here): b() makes a new shared context.
package org.webrtc;

public class za {
    public static Aa b() {
        return new Aa(new EglContext());
    }
}
