// Stand-in for the FBReader engine's "toc" action: this app has no such screen, so it does nothing. (The app shows its own catalogue.)
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShowTOCAction extends FBAndroidAction {
    ShowTOCAction(IReader reader, FBReaderApp fbreader) {
        super(reader, fbreader);
    }

    @Override
    protected void run(Object... params) {
    }
}
