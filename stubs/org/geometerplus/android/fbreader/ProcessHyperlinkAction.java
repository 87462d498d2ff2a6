// Stand-in for the FBReader engine's "processHyperlink" action: the text view of this stand-in has no hyperlinks, so it does nothing.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ProcessHyperlinkAction extends FBAndroidAction {
    ProcessHyperlinkAction(IReader reader, FBReaderApp fbreader) {
        super(reader, fbreader);
    }

    @Override
    protected void run(Object... params) {
    }
}
