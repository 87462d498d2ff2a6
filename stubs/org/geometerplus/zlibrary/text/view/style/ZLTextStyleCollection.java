// Stand-in for the FBReader engine's style collection: the base style and the paragraph style descriptions.
package org.geometerplus.zlibrary.text.view.style;

import java.util.Collections;
import java.util.List;

public class ZLTextStyleCollection {
    private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle();
    private final List<ZLTextNGStyleDescription> myDescriptionList =
            Collections.singletonList(new ZLTextNGStyleDescription("Regular"));

    public ZLTextBaseStyle getBaseStyle() {
        return myBaseStyle;
    }

    public List<ZLTextNGStyleDescription> getDescriptionList() {
        return myDescriptionList;
    }
}
