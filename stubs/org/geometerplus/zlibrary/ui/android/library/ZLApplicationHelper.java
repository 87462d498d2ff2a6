// Stand-in for the FBReader engine's start-up hook: sets the engine's Android library up for the application.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

public final class ZLApplicationHelper {
    public static void install(Application application) {
        new ZLAndroidLibrary(application);
    }
}
