// Stand-in for WebRTC's PeerConnectionFactory (media engine, not available here): makes peer connections,
// sources, tracks and streams once initialized.
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {
    private static volatile Context applicationContext;
    private final xa encoderFactory;
    private final wa decoderFactory;

    private PeerConnectionFactory(xa encoderFactory, wa decoderFactory) {
        this.encoderFactory = encoderFactory;
        this.decoderFactory = decoderFactory;
    }

    /** initialize(options); must come before any factory is built. */
    public static void a(b_2 options) {
        applicationContext = options.applicationContext;
    }

    /** builder. */
    public static Builder b() {
        return new Builder();
    }

    /** dispose: the stand-in's factory holds no native resources. */
    public void dispose() {
    }

    /** createPeerConnection(rtcConfig, observer). */
    public PeerConnection a(PeerConnection.d_2 rtcConfig, PeerConnection.c_2 observer) {
        return new PeerConnection(observer, encoderFactory, decoderFactory);
    }

    /** createVideoSource(isScreencast). */
    public Jc a(boolean isScreencast) {
        return new Jc();
    }

    /** createAudioSource(constraints). */
    public M a(sb constraints) {
        return new M();
    }

    /** createVideoTrack(id, source). */
    public VideoTrack a(String id, Jc source) {
        VideoTrack track = new VideoTrack(id);
        source.addTrack(track);
        return track;
    }

    /** createAudioTrack(id, source). */
    public AudioTrack a(String id, M source) {
        return new AudioTrack(id);
    }

    /** createLocalMediaStream(label). */
    public MediaStream a(String label) {
        return new MediaStream(label);
    }

    public static class Builder {
        private xa encoderFactory;
        private wa decoderFactory;

        /** setVideoEncoderFactory. */
        public Builder a(xa encoderFactory) {
            this.encoderFactory = encoderFactory;
            return this;
        }

        /** setVideoDecoderFactory. */
        public Builder a(wa decoderFactory) {
            this.decoderFactory = decoderFactory;
            return this;
        }

        /** createPeerConnectionFactory. */
        public PeerConnectionFactory a() {
            if (applicationContext == null) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            }
            return new PeerConnectionFactory(encoderFactory, decoderFactory);
        }
    }

    /** InitializationOptions. */
    public static class b_2 {
        final Context applicationContext;

        private b_2(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        /** builder(context). */
        public static Builder a(Context context) {
            return new Builder(context.getApplicationContext());
        }

        public static class Builder {
            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            /** createInitializationOptions. */
            public b_2 a() {
                return new b_2(applicationContext);
            }
        }
    }
}
