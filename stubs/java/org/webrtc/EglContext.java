// Stand-in for WebRTC's EglBase.Context (media engine, not available here): the shared rendering context
// that one Aa hands to the codec factories, the capture helper and the renderers.
package org.webrtc;

public final class EglContext {
}
