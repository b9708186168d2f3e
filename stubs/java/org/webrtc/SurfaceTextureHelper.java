// Stand-in for WebRTC's SurfaceTextureHelper (media engine, not available here): a capture thread with a
// SurfaceTexture that a camera draws into; each frame the texture gets is handed to the listener.
package org.webrtc;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {
    private final Handler handler;
    private final SurfaceTexture surfaceTexture;

    private SurfaceTextureHelper(String threadName) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
        surfaceTexture = new SurfaceTexture(false);
    }

    /**
     * This stub ignores sharedContext and makes no EGL context or OES texture, while WebRTC's
     * create builds both on the new thread and shares sharedContext.
     */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public Handler getHandler() {
        return handler;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** Calls listener with each new frame's timestamp, on the capture thread. */
    public void startListening(FrameListener listener) {
        surfaceTexture.setOnFrameAvailableListener(texture -> listener.onFrame(texture.getTimestamp()), handler);
    }

    public void stopListening() {
        surfaceTexture.setOnFrameAvailableListener(null);
    }

    /** dispose: ends the capture thread and releases the texture. */
    public void dispose() {
        handler.getLooper().quitSafely();
        surfaceTexture.release();
    }

    public interface FrameListener {
        void onFrame(long timestampNs);
    }
}
