/*
 * A process-wide registry from font key to Typeface, filled by HybridX with fonts loaded from
 * metadata. getTypeface returns null for an unknown key. Registering an existing key replaces its
 * typeface.
 */
package org.syvarel.hybridx.text;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class IconFontManager {
    private Map<String, Typeface> typefaces;
    private static IconFontManager instance;

    private IconFontManager() {
        this.typefaces = new HashMap<String, Typeface>();
    }

    public static IconFontManager getInstance() {
        // The instance is created on the first call, and later calls return the same object.
        if (instance == null) {
            instance = new IconFontManager();
        }

        return instance;
    }

    public Typeface getTypeface(String font) {
        if (this.typefaces.containsKey(font)) {
            return this.typefaces.get(font);
        } else {
            return null;
        }
    }

    public void registerTypeface(String font, Typeface typeface) {
        this.typefaces.put(font, typeface);
    }
}
