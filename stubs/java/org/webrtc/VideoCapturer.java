// Stand-in for WebRTC's VideoCapturer (media engine, not available here).
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {
    /** initialize(surfaceTextureHelper, context, capturerObserver). */
    void a(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver);

    /** startCapture(width, height, framerate). */
    void b(int width, int height, int framerate);

    /** stopCapture: returns once the camera is closed. */
    void c() throws InterruptedException;

    /** dispose: this stand-in's capturers hold nothing more once capture has stopped. */
    default void dispose() {
    }
}
