// Stand-in for the FBReader engine's view options: text styles, colour profile and page margins (px).
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * Keeps only colour profile name and top and bottom margins; the engine's real ViewOptions also
 * has left and right margins.
 */
public class ViewOptions {
    public final ZLStringOption ColorProfileName = new ZLStringOption("Options", "ColorProfile", "defaultLight");
    public final ZLIntegerRangeOption TopMargin = new ZLIntegerRangeOption("Options", "TopMargin", 0, 1000, 15);
    public final ZLIntegerRangeOption BottomMargin = new ZLIntegerRangeOption("Options", "BottomMargin", 0, 1000, 20);

    private ZLTextStyleCollection myTextStyleCollection;
    private ColorProfile myColorProfile;

    public synchronized ZLTextStyleCollection getTextStyleCollection() {
        if (myTextStyleCollection == null) {
            myTextStyleCollection = new ZLTextStyleCollection();
        }
        return myTextStyleCollection;
    }

    public synchronized ColorProfile getColorProfile() {
        final String name = ColorProfileName.getValue();
        if (myColorProfile == null || !name.equals(myColorProfile.Name)) {
            myColorProfile = new ColorProfile(name);
        }
        return myColorProfile;
    }
}
