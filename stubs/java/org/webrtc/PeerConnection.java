// Stand-in for WebRTC's PeerConnection (media engine, not available here): offer/answer negotiation only.
// createOffer writes an SDP offer from the tracks of the streams added to it and the constraints;
// setLocalDescription/setRemoteDescription follow the signaling states, and a remote answer's tracks are
// announced to the observer. It moves no media and gathers no ICE candidates.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ICE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private final Observer observer;
    private final DefaultVideoEncoderFactory encoderFactory;
    private final DefaultVideoDecoderFactory decoderFactory;
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final ExecutorService signalingThread =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "signaling_thread"));
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private final String iceUfrag = randomIceString(16);
    private final String icePwd = randomIceString(24);
    private int sessionVersion = 1;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile SessionDescription localDescription;

    PeerConnection(Observer observer, DefaultVideoEncoderFactory encoderFactory, DefaultVideoDecoderFactory decoderFactory) {
        this.observer = observer;
        this.encoderFactory = encoderFactory;
        this.decoderFactory = decoderFactory;
    }

    private static String randomIceString(int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(ICE_CHARS.charAt(RANDOM.nextInt(ICE_CHARS.length())));
        }
        return s.toString();
    }

    public boolean addStream(MediaStream stream) {
        if (signalingState == SignalingState.CLOSED || localStreams.contains(stream)) {
            return false;
        }
        localStreams.add(stream);
        signalingThread.execute(observer::onRenegotiationNeeded);
        return true;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> {
            if (signalingState != SignalingState.STABLE && signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                sdpObserver.onCreateFailure("CreateOffer called in wrong state: " + signalingState);
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildOffer(constraints)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            // Only a local offer is accepted here; WebRTC also takes a local answer or pranswer
            // after a remote offer.
            if (sdp.type == SessionDescription.Type.OFFER
                    && (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_LOCAL_OFFER)) {
                localDescription = sdp;
                setSignalingState(SignalingState.HAVE_LOCAL_OFFER);
            } else {
                sdpObserver.onSetFailure("SetLocalDescription " + sdp.type.canonicalForm() + " called in wrong state: " + signalingState);
                return;
            }
            sdpObserver.onSetSuccess();
        });
    }

    /** setRemoteDescription(observer, sdp): an answer to our offer. */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            // A remote offer or pranswer always fails in this stub; WebRTC accepts them in the
            // matching signaling states.
            if (sdp.type != SessionDescription.Type.ANSWER || signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                sdpObserver.onSetFailure("SetRemoteDescription " + sdp.type.canonicalForm() + " called in wrong state: " + signalingState);
                return;
            }
            List<Section> sections = Section.parse(sdp.description);
            if (sections.isEmpty()) {
                sdpObserver.onSetFailure("SetRemoteDescription: no media sections");
                return;
            }
            for (Section section : sections) {
                if ("video".equals(section.kind) && section.sends()
                        && Collections.disjoint(section.codecs, decoderFactory.getSupportedCodecs())) {
                    sdpObserver.onSetFailure("SetRemoteDescription: no common video codec in " + section.codecs);
                    return;
                }
            }
            setSignalingState(SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            for (Section section : sections) {
                if (!section.sends()) {
                    continue;
                }
                for (String[] msid : section.msids) {
                    MediaStream stream = new MediaStream(msid[0]);
                    MediaStreamTrack track;
                    if ("video".equals(section.kind)) {
                        VideoTrack videoTrack = new VideoTrack(msid[1]);
                        stream.addTrack(videoTrack);
                        track = videoTrack;
                    } else if ("audio".equals(section.kind)) {
                        AudioTrack audioTrack = new AudioTrack(msid[1]);
                        stream.addTrack(audioTrack);
                        track = audioTrack;
                    } else {
                        continue;
                    }
                    RtpReceiver receiver = new RtpReceiver(track);
                    observer.onAddTrack(receiver, new MediaStream[]{stream});
                    observer.onTrack(new RtpTransceiver());
                }
            }
        });
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    /** dispose: closes the connection; later calls fail. */
    public void dispose() {
        signalingThread.execute(() -> setSignalingState(SignalingState.CLOSED));
        signalingThread.shutdown();
        localStreams.clear();
    }

    private void setSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private String buildOffer(MediaConstraints constraints) {
        boolean receiveAudio = "true".equals(constraints.find("OfferToReceiveAudio"));
        boolean receiveVideo = "true".equals(constraints.find("OfferToReceiveVideo"));
        List<String> audioMsids = new ArrayList<>();
        List<String> videoMsids = new ArrayList<>();
        StringBuilder streamIds = new StringBuilder();
        for (MediaStream stream : localStreams) {
            streamIds.append(' ').append(stream.getId());
            for (AudioTrack track : stream.audioTracks) {
                audioMsids.add(stream.getId() + " " + track.id());
            }
            for (VideoTrack track : stream.videoTracks) {
                videoMsids.add(stream.getId() + " " + track.id());
            }
        }
        List<String> audioCodecs = Collections.singletonList("opus/48000/2");
        List<String> videoCodecs = new ArrayList<>();
        for (String codec : encoderFactory.getSupportedCodecs()) {
            videoCodecs.add(codec + "/90000");
        }
        StringBuilder media = new StringBuilder();
        StringBuilder bundle = new StringBuilder();
        int mid = 0;
        if (!audioMsids.isEmpty() || receiveAudio) {
            appendSection(media, "audio", 111, audioCodecs, mid, audioMsids, receiveAudio);
            bundle.append(' ').append(mid++);
        }
        if (!videoMsids.isEmpty() || receiveVideo) {
            appendSection(media, "video", 96, videoCodecs, mid, videoMsids, receiveVideo);
            bundle.append(' ').append(mid);
        }
        return "v=0\r\n"
                + "o=- " + sessionId + " " + (++sessionVersion) + " IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + (bundle.length() > 0 ? "a=group:BUNDLE" + bundle + "\r\n" : "")
                + "a=msid-semantic: WMS" + streamIds + "\r\n"
                + media;
    }

    /**
     * Sections written here have no a=fingerprint, a=fmtp, a=rtcp-fb, a=ssrc or RTX payload lines,
     * all of which WebRTC's offers carry.
     */
    private void appendSection(StringBuilder sdp, String kind, int firstPayload, List<String> codecs, int mid,
                               List<String> msids, boolean receive) {
        StringBuilder payloads = new StringBuilder();
        for (int i = 0; i < codecs.size(); i++) {
            payloads.append(' ').append(firstPayload + i);
        }
        String direction = msids.isEmpty() ? "recvonly" : receive ? "sendrecv" : "sendonly";
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF").append(payloads).append("\r\n")
                .append("c=IN IP4 0.0.0.0\r\n")
                .append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                .append("a=ice-pwd:").append(icePwd).append("\r\n")
                .append("a=setup:actpass\r\n")
                .append("a=mid:").append(mid).append("\r\n")
                .append("a=").append(direction).append("\r\n")
                .append("a=rtcp-mux\r\n");
        for (int i = 0; i < codecs.size(); i++) {
            sdp.append("a=rtpmap:").append(firstPayload + i).append(' ').append(codecs.get(i)).append("\r\n");
        }
        for (String msid : msids) {
            sdp.append("a=msid:").append(msid).append("\r\n");
        }
    }

    /** One m= section of a remote description. */
    private static class Section {
        String kind;
        String direction = "sendrecv";
        final List<String> codecs = new ArrayList<>();
        final List<String[]> msids = new ArrayList<>();

        boolean sends() {
            return direction.equals("sendrecv") || direction.equals("sendonly");
        }

        static List<Section> parse(String sdp) {
            List<Section> sections = new ArrayList<>();
            Section current = null;
            for (String line : sdp.split("\r?\n")) {
                if (line.startsWith("m=")) {
                    current = new Section();
                    current.kind = line.substring(2).split(" ")[0];
                    sections.add(current);
                } else if (current == null) {
                    continue;
                } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                    current.direction = line.substring(2);
                } else if (line.startsWith("a=rtpmap:")) {
                    String[] parts = line.split(" ");
                    if (parts.length > 1) {
                        current.codecs.add(parts[1].split("/")[0]);
                    }
                } else if (line.startsWith("a=msid:")) {
                    String[] parts = line.substring(7).trim().split(" ");
                    if (parts.length == 2) {
                        current.msids.add(parts);
                    }
                }
            }
            return sections;
        }
    }

    public enum SignalingState {STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED}

    public enum IceConnectionState {NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED}

    public enum PeerConnectionState {NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED}

    public enum IceGatheringState {NEW, GATHERING, COMPLETE}

    /**
     * Every method must be implemented here, whereas WebRTC gives some, such as onConnectionChange
     * and onTrack, empty default bodies.
     */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        /**
         * None of the ICE or connection callbacks is ever called by this stub; only
         * onSignalingChange, onRenegotiationNeeded, onAddTrack and onTrack are.
         */
        void onIceConnectionChange(IceConnectionState newState);

        void onStandardizedIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onTrack(RtpTransceiver transceiver);
    }

    public static class IceServer {
        /**
         * WebRTC's IceServer has uri and urls fields instead of url.
         */
        public final String url;
        public final String username;
        public final String password;

        private IceServer(String url, String username, String password) {
            this.url = url;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(url);
        }

        public static class Builder {
            private final String url;
            private String username = "";
            private String password = "";

            Builder(String url) {
                this.url = url;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(url, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }
}
