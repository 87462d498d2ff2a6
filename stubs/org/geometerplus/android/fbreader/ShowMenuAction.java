// Stand-in for the FBReader engine's "menu" action: opens the reader's options menu.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShowMenuAction extends FBAndroidAction {
    ShowMenuAction(IReader reader, FBReaderApp fbreader) {
        super(reader, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.IOpenOptionsMenu();
    }
}
