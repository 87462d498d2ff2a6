// Stand-in for the FBReader engine's base text style: font size (px), alignment, line spacing (tenths of a line).
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

public class ZLTextBaseStyle {
    public final ZLIntegerRangeOption FontSizeOption;
    public final ZLIntegerRangeOption AlignmentOption = new ZLIntegerRangeOption("Style", "Base:alignment", 1, 4, 4);
    public final ZLIntegerRangeOption LineSpaceOption = new ZLIntegerRangeOption("Style", "Base:lineSpacing", 5, 40, 12);

    ZLTextBaseStyle() {
        final ZLibrary library = ZLibrary.Instance();
        final int dpi = library != null ? library.getDisplayDPI() : 160;
        FontSizeOption = new ZLIntegerRangeOption("Style", "Base:fontSize", 5, 200, 18 * dpi / 160);
    }
}
