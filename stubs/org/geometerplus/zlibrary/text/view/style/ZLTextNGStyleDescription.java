// Stand-in for the FBReader engine's style description of one kind of paragraph.
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

public class ZLTextNGStyleDescription {
    /** A length such as "2em", "12px" or "12" (pixels). */
    public final ZLStringOption TextIndentOption;

    ZLTextNGStyleDescription(String name) {
        TextIndentOption = new ZLStringOption("Style", name + ":textIndent", "0");
    }
}
