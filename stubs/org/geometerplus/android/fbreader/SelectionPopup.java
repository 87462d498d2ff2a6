// Stand-in for the FBReader engine's text selection panel (state only, see PopupPanel).
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class SelectionPopup extends PopupPanel {
    SelectionPopup(FBReaderApp fbreader) {
        super(fbreader);
    }

    @Override
    public String getId() {
        return "SelectionPopup";
    }

    /** The panel goes beside the selected lines, between these two heights. */
    void move(int selectionStartY, int selectionEndY) {
    }
}
