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
    public static void initialize(InitializationOptions options) {
        // Only the application context is kept here; WebRTC's initialize also loads and starts its
        // native library.
        applicationContext = options.applicationContext;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** dispose: the stand-in's factory holds no native resources. */
    public void dispose() {
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        // rtcConfig is ignored in this stub, so ICE servers have no effect; WebRTC configures the
        // connection from it.
        return new PeerConnection(observer, encoderFactory, decoderFactory);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        // isScreencast is ignored here, unlike WebRTC.
        return new VideoSource();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        // constraints are ignored in this stub; WebRTC passes them to the native audio source.
        return new AudioSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.addTrack(track);
        return track;
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        // source is ignored here, unlike WebRTC, which builds the track on it.
        return new AudioTrack(id);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public static class Builder {
        private DefaultVideoEncoderFactory encoderFactory;
        private DefaultVideoDecoderFactory decoderFactory;

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory encoderFactory) {
            this.encoderFactory = encoderFactory;
            return this;
        }

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory decoderFactory) {
            this.decoderFactory = decoderFactory;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (applicationContext == null) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            }
            return new PeerConnectionFactory(encoderFactory, decoderFactory);
        }
    }

    public static class InitializationOptions {
        final Context applicationContext;

        private InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public static Builder builder(Context context) {
            return new Builder(context.getApplicationContext());
        }

        public static class Builder {
            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext);
            }
        }
    }
}
