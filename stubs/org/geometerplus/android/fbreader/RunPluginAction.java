// Stand-in for the FBReader engine's action that opens a plugin's link: starts whatever app views the uri.
package org.geometerplus.android.fbreader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class RunPluginAction extends FBAndroidAction {
    private final Uri myUri;

    RunPluginAction(IReader reader, FBReaderApp fbreader, Uri uri) {
        super(reader, fbreader);
        myUri = uri;
    }

    @Override
    protected void run(Object... params) {
        if (myUri == null) {
            return;
        }
        try {
            BaseActivity.getIActivity().startActivity(new Intent(Intent.ACTION_VIEW, myUri));
        } catch (ActivityNotFoundException e) {
            // no app views this link
        }
    }
}
