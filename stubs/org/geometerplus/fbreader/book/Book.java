// Stand-in for the FBReader engine's book kept in a file.
package org.geometerplus.fbreader.book;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class Book extends AbstractBook {
    public final ZLFile File;

    public Book(long id, ZLFile file) {
        super(id, new java.io.File(file.getPath()).getName());
        File = file;
    }

    public String getPath() {
        return File.getPath();
    }
}
