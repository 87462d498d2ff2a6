// Stand-in for the FBReader engine's crash handler: logs the crash, then passes it to the handler that was
// installed before the reader's (the application's own), so nothing else is lost.
package org.geometerplus.zlibrary.ui.android.library;

import android.content.Context;
import android.util.Log;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler myPrevious;

    public UncaughtExceptionHandler(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        while (previous instanceof UncaughtExceptionHandler) {
            previous = ((UncaughtExceptionHandler) previous).myPrevious;
        }
        myPrevious = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Log.e("FBReader", "uncaught exception in " + thread.getName(), exception);
        if (myPrevious != null) {
            myPrevious.uncaughtException(thread, exception);
        }
    }
}
