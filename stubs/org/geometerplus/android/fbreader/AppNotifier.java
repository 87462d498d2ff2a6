// Stand-in for the FBReader engine's notifier of books it could not find (FBReaderApp.Notifier).
package org.geometerplus.android.fbreader;

import android.app.Activity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class AppNotifier implements FBReaderApp.Notifier {
    AppNotifier(Activity activity) {
    }
}
