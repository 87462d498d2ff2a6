// Stand-in for the FBReader engine's "video" action: the text view of this stand-in has no videos, so it does nothing.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class OpenVideoAction extends FBAndroidAction {
    OpenVideoAction(IReader reader, FBReaderApp fbreader) {
        super(reader, fbreader);
    }

    @Override
    protected void run(Object... params) {
    }
}
