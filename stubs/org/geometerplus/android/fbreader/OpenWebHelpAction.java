// Stand-in for the FBReader engine's "help" action: this app has no such screen, so it does nothing.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class OpenWebHelpAction extends FBAndroidAction {
    OpenWebHelpAction(IReader reader, FBReaderApp fbreader) {
        super(reader, fbreader);
    }

    @Override
    protected void run(Object... params) {
    }
}
