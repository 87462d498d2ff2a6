// Stand-in for the FBReader engine's "search" action: asks for a text to search for.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class SearchAction extends FBAndroidAction {
    SearchAction(IReader reader, FBReaderApp fbreader) {
        super(reader, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.IOnSearchRequested();
    }
}
