// Stand-in for WebRTC's EglBase (media engine, not available here): holds one shared rendering context.
package org.webrtc;

public class Aa {
    private final EglContext context;

    Aa(EglContext context) {
        this.context = context;
    }

    /** The shared context (EglBase.getEglBaseContext). */
    public EglContext b() {
        return context;
    }

    /** release: the stand-in's context holds no native resources. */
    public void release() {
    }
}
