// Stand-in for WebRTC's MediaConstraints (media engine, not available here): mandatory and optional
// key/value constraints.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /** The value of a mandatory, else optional, key; null when neither has it. */
    String find(String key) {
        for (List<KeyValuePair> list : new List[]{mandatory, optional}) {
            for (KeyValuePair pair : list) {
                if (pair.key.equals(key)) {
                    return pair.value;
                }
            }
        }
        return null;
    }

    /** One constraint. */
    public static class KeyValuePair {
        /**
         * WebRTC exposes key and value through getKey and getValue, which this stub lacks.
         */
        final String key;
        final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }
}
