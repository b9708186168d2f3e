// Stand-in for WebRTC's PeerConnectionFactory (media engine, not available here): makes peer connections,
// sources, tracks and streams once initialized.
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {
    private static volatile Context applicationContext;
    private final DefaultVideoEncoderFactory encoderFactory;
    private final DefaultVideoDecoderFactory decoderFactory;

    private PeerConnectionFactory(DefaultVideoEncoderFactory encoderFactory, DefaultVideoDecoderFactory decoderFactory) {
        this.encoderFactory = encoderFactory;
        this.decoderFactory = decoderFactory;
    }

    /** initialize(options); must come before any factory is built. */
    public static void a(InitializationOptions options) {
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
    public PeerConnection a(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        return new PeerConnection(observer, encoderFactory, decoderFactory);
    }

    /** createVideoSource(isScreencast). */
    public VideoSource a(boolean isScreencast) {
        return new VideoSource();
    }

    /** createAudioSource(constraints). */
    public AudioSource a(MediaConstraints constraints) {
        return new AudioSource();
    }

    /** createVideoTrack(id, source). */
    public VideoTrack a(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.addTrack(track);
        return track;
    }

    /** createAudioTrack(id, source). */
    public AudioTrack a(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    /** createLocalMediaStream(label). */
    public MediaStream a(String label) {
        return new MediaStream(label);
    }

    public static class Builder {
        private DefaultVideoEncoderFactory encoderFactory;
        private DefaultVideoDecoderFactory decoderFactory;

        /** setVideoEncoderFactory. */
        public Builder a(DefaultVideoEncoderFactory encoderFactory) {
            this.encoderFactory = encoderFactory;
            return this;
        }

        /** setVideoDecoderFactory. */
        public Builder a(DefaultVideoDecoderFactory decoderFactory) {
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
    public static class InitializationOptions {
        final Context applicationContext;

        private InitializationOptions(Context applicationContext) {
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
            public InitializationOptions a() {
                return new InitializationOptions(applicationContext);
            }
        }
    }
}
