// Stand-in for the FBReader engine's selection panel as the reader registers it.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

final class MySelectionPopup extends SelectionPopup {
    MySelectionPopup(FBReaderApp fbreader) {
        super(fbreader);
    }
}
