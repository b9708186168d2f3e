// Stand-in for WebRTC's SessionDescription (media engine, not available here): an SDP text and its type.
package org.webrtc;

import java.util.Locale;

public class SessionDescription {
    public final Type a;
    public final String b;

    public SessionDescription(Type type, String description) {
        this.a = type;
        this.b = description;
    }

    @Override
    public String toString() {
        return a.canonicalForm() + ": " + b;
    }

    public enum Type {
        OFFER, PRANSWER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }
    }
}
