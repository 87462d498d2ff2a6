// Stand-in for the FBReader engine's font helper: system typefaces by family name and style, cached.
package org.geometerplus.zlibrary.ui.android.view;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class AndroidFontUtil {
    private static final Map<String, Typeface> ourTypefaces = new HashMap<String, Typeface>();

    public static synchronized Typeface systemTypeface(String family, boolean bold, boolean italic) {
        final int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        final String key = family + ":" + style;
        Typeface typeface = ourTypefaces.get(key);
        if (typeface == null) {
            typeface = Typeface.create(family, style);
            ourTypefaces.put(key, typeface);
        }
        return typeface;
    }

    public static synchronized void clearFontCache() {
        ourTypefaces.clear();
    }
}
