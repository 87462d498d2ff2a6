// Stand-in for the FBReader engine's action that needs the reader screen (IReader) as well as the application.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

abstract class FBAndroidAction extends FBAction {
    protected final IReader BaseActivity;

    FBAndroidAction(IReader reader, FBReaderApp fbreader) {
        super(fbreader);
        BaseActivity = reader;
    }
}
