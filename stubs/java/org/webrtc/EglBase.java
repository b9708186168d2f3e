// Stand-in for WebRTC's EglBase (media engine, not available here): holds one shared rendering context.
package org.webrtc;

public class EglBase {
    private final Context context;

    EglBase(Context context) {
        this.context = context;
    }

    public static EglBase create() {
        // No EGL display or surface is set up here, unlike WebRTC's create.
        return new EglBase(new Context());
    }

    /** The shared context. */
    public Context getEglBaseContext() {
        return context;
    }

    /** release: the stand-in's context holds no native resources. */
    public void release() {
    }

    /**
     * The shared rendering context that one EglBase hands to the codec factories, the capture helper
     * and the renderers.
     */
    public static final class Context {
    }
}
