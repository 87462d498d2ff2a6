// Stand-in for the FBReader engine's sync options; this stand-in has no sync server, so syncing stays off.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;

public class SyncOptions {
    public final ZLBooleanOption Enabled = new ZLBooleanOption("Sync", "Enabled", false);
}
