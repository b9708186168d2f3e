// Stand-in for WebRTC's DefaultVideoEncoderFactory (media engine, not available here): the video codecs
// that can be sent: the engine's software VP8 and VP9, and H264 where the platform has an encoder for it.
package org.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

public class DefaultVideoEncoderFactory {
    /**
     * All three arguments are ignored in this stub, whereas WebRTC passes them to its hardware
     * encoder factory.
     */
    public DefaultVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }

    /** Codec names for the offer's video section, in order of preference. */
    List<String> getSupportedCodecs() {
        List<String> codecs = new ArrayList<>();
        codecs.add("VP8");
        codecs.add("VP9");
        if (hasPlatformCodec("video/avc", true)) {
            codecs.add("H264");
        }
        return codecs;
    }

    static boolean hasPlatformCodec(String mime, boolean encoder) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() == encoder) {
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mime)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
