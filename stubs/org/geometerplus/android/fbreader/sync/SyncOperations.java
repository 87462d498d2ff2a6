// Stand-in for the FBReader engine's sync operations; there is no sync server, so syncing does nothing.
package org.geometerplus.android.fbreader.sync;

import android.content.Context;

import org.geometerplus.fbreader.fbreader.options.SyncOptions;

public class SyncOperations {
    public static void quickSync(Context context, SyncOptions options) {
    }
}
