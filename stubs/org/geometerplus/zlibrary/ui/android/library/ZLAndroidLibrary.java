// Stand-in for the FBReader engine's Android library: the display and screen options the reader reads.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

import androidx.fragment.app.Fragment;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

public final class ZLAndroidLibrary extends ZLibrary {
    public final ZLBooleanOption ShowStatusBarOption = new ZLBooleanOption("LookNFeel", "ShowStatusBar", false);
    public final ZLBooleanOption DisableButtonLightsOption = new ZLBooleanOption("LookNFeel", "DisableButtonLights", false);
    /** A percentage; 0 means the system's brightness. */
    public final ZLIntegerRangeOption ScreenBrightnessLevelOption = new ZLIntegerRangeOption("LookNFeel", "ScreenBrightnessLevel", 0, 100, 0);
    private final ZLStringOption myOrientationOption = new ZLStringOption("LookNFeel", "Orientation", "system");
    private final Application myApplication;
    private volatile Fragment myFragment;

    ZLAndroidLibrary(Application application) {
        myApplication = application;
    }

    public ZLStringOption getOrientationOption() {
        return myOrientationOption;
    }

    /** The reader screen now shown; its display is the one measured. */
    public void setActivity(Fragment fragment) {
        myFragment = fragment;
    }

    public void reset() {
        myFragment = null;
    }

    @Override
    public boolean supportsAllOrientations() {
        return true;
    }

    @Override
    public int getDisplayDPI() {
        final Fragment fragment = myFragment;
        if (fragment != null && fragment.getActivity() != null) {
            return fragment.getResources().getDisplayMetrics().densityDpi;
        }
        return myApplication.getResources().getDisplayMetrics().densityDpi;
    }
}
