// Stand-in for WebRTC's VideoCapturer (media engine, not available here).
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    /** stopCapture: returns once the camera is closed. */
    void stopCapture() throws InterruptedException;

    /** dispose: this stand-in's capturers hold nothing more once capture has stopped. */
    default void dispose() {
    }
}
