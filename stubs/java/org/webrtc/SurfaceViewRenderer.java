// Stand-in for WebRTC's SurfaceViewRenderer (media engine, not available here): a plain view that takes a
// video track's frames, keeps the last frame's size and tells its RendererEvents; it draws no video.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SurfaceViewRenderer extends View implements VideoSink {
    private EglContext sharedContext;
    private RendererCommon.RendererEvents events;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private boolean hardwareScaler = true;
    private volatile int frameWidth;
    private volatile int frameHeight;
    private volatile int frameRotation;
    private volatile boolean firstFrameRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** init(sharedContext, rendererEvents). */
    public void a(EglContext sharedContext, RendererCommon.RendererEvents events) {
        this.sharedContext = sharedContext;
        this.events = events;
        firstFrameRendered = false;
    }

    /** release: no more frames are taken. */
    public void e() {
        sharedContext = null;
        events = null;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        requestLayout();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        this.hardwareScaler = enabled;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (sharedContext == null) {
            return;
        }
        RendererCommon.RendererEvents listener = events;
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (listener != null) {
                listener.onFirstFrameRendered();
            }
        }
        if (frame.width != frameWidth || frame.height != frameHeight || frame.rotation != frameRotation) {
            frameWidth = frame.width;
            frameHeight = frame.height;
            frameRotation = frame.rotation;
            if (listener != null) {
                listener.onFrameResolutionChanged(frame.width, frame.height, frame.rotation);
            }
        }
        postInvalidate();
    }
}
