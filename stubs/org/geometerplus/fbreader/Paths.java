// Stand-in for the FBReader engine's paths helper: where the engine may keep its own files.
package org.geometerplus.fbreader;

import android.content.Context;

import java.io.File;

public class Paths {
    public static File systemInfo(Context context) {
        return context.getFilesDir();
    }
}
