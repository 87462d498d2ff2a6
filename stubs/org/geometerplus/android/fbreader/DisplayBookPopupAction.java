// Stand-in for the FBReader engine's "displayBookPopup" action: the text view of this stand-in has no book links, so it does nothing.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class DisplayBookPopupAction extends FBAndroidAction {
    DisplayBookPopupAction(IReader reader, FBReaderApp fbreader) {
        super(reader, fbreader);
    }

    @Override
    protected void run(Object... params) {
    }
}
