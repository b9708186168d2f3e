// Stand-in for WebRTC's SurfaceViewRenderer (media engine, not available here): a plain view that takes a
// video track's frames between init and release; it draws no video.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SurfaceViewRenderer extends View implements VideoSink {
    private EglBase.Context sharedContext;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        this.sharedContext = sharedContext;
    }

    /** release: no more frames are taken. */
    public void release() {
        sharedContext = null;
    }

    /**
     * These three do nothing in this stub, while WebRTC's renderer uses them for scaling,
     * horizontal mirroring and a fixed-size surface.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setMirror(boolean mirror) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (sharedContext == null) {
            return;
        }
        postInvalidate();
    }
}
