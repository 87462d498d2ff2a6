// Stand-in for the FBReader engine's dictionary helper; this app has no dictionaries to load.
package org.geometerplus.android.fbreader.dict;

import android.content.Context;

public class DictionaryUtil {
    /** Nothing to load, so the follow-up (which may be null) runs at once. */
    public static void init(Context context, Runnable postAction) {
        if (postAction != null) {
            postAction.run();
        }
    }
}
