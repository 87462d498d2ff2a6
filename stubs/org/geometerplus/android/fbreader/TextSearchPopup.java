// Stand-in for the FBReader engine's text search panel (state only, see PopupPanel).
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

final class TextSearchPopup extends PopupPanel {
    TextSearchPopup(FBReaderApp fbreader) {
        super(fbreader);
    }

    @Override
    public String getId() {
        return "TextSearchPopup";
    }
}
