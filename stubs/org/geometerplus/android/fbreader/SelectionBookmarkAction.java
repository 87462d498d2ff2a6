// Stand-in for the FBReader engine's "selectionBookmark" action: the text view of this stand-in has no selection, so it does nothing.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class SelectionBookmarkAction extends FBAndroidAction {
    SelectionBookmarkAction(IReader reader, FBReaderApp fbreader) {
        super(reader, fbreader);
    }

    @Override
    protected void run(Object... params) {
    }
}
