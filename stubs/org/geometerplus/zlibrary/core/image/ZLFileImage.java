// Stand-in for the FBReader engine's image kept in a file (or in an archive entry, see ZLFile).
package org.geometerplus.zlibrary.core.image;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class ZLFileImage {
    /** The url path is a ZLFile path; a missing file gives null. */
    public static ZLFileImage byUrlPath(String urlPath) {
        final ZLFile file = ZLFile.createFileByPath(urlPath);
        return file.exists() ? new ZLFileImage(file) : null;
    }

    public final ZLFile File;

    public ZLFileImage(ZLFile file) {
        File = file;
    }
}
