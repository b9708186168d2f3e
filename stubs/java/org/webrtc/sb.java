// Stand-in for WebRTC's MediaConstraints (media engine, not available here): mandatory (a) and optional
// (b) key/value constraints.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class sb {
    public final List<a_2> a = new ArrayList<>();
    public final List<a_2> b = new ArrayList<>();

    /** The value of a mandatory, else optional, key; null when neither has it. */
    String find(String key) {
        for (List<a_2> list : new List[]{a, b}) {
            for (a_2 pair : list) {
                if (pair.key.equals(key)) {
                    return pair.value;
                }
            }
        }
        return null;
    }

    /** One constraint (MediaConstraints.KeyValuePair). */
    public static class a_2 {
        final String key;
        final String value;

        public a_2(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }
}
