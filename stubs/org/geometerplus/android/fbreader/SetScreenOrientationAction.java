// Stand-in for the FBReader engine's screen orientation actions: keeps the chosen orientation and applies it.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

class SetScreenOrientationAction extends FBAndroidAction {
    /** "system", "sensor", "portrait", "landscape", "reversePortrait" or "reverseLandscape". */
    static void setOrientation(Activity activity, String optionValue) {
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if ("sensor".equals(optionValue)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        } else if ("portrait".equals(optionValue)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equals(optionValue)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if ("reversePortrait".equals(optionValue)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if ("reverseLandscape".equals(optionValue)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        activity.setRequestedOrientation(orientation);
    }

    private final String myOptionValue;

    SetScreenOrientationAction(IReader reader, FBReaderApp fbreader, String optionValue) {
        super(reader, fbreader);
        myOptionValue = optionValue;
    }

    @Override
    protected void run(Object... params) {
        ((ZLAndroidLibrary) ZLibrary.Instance()).getOrientationOption().setValue(myOptionValue);
        setOrientation(BaseActivity.getIActivity(), myOptionValue);
    }
}
