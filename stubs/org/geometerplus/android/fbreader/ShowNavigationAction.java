// Stand-in for the FBReader engine's "navigate" action: shows the reader's navigation (the host's INavigate).
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShowNavigationAction extends FBAndroidAction {
    ShowNavigationAction(IReader reader, FBReaderApp fbreader) {
        super(reader, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.INavigate();
    }
}
