// Stand-in for WebRTC's DefaultVideoDecoderFactory (media engine, not available here): the video codecs
// that can be received: the engine's software VP8 and VP9, and H264 where the platform has a decoder.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class DefaultVideoDecoderFactory {
    /**
     * sharedContext is ignored here; WebRTC uses it for hardware decoding.
     */
    public DefaultVideoDecoderFactory(EglBase.Context sharedContext) {
    }

    List<String> getSupportedCodecs() {
        List<String> codecs = new ArrayList<>();
        codecs.add("VP8");
        codecs.add("VP9");
        if (DefaultVideoEncoderFactory.hasPlatformCodec("video/avc", false)) {
            codecs.add("H264");
        }
        return codecs;
    }
}
