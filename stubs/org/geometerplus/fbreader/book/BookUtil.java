// Stand-in for the FBReader engine's book helpers.
package org.geometerplus.fbreader.book;

import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;

public class BookUtil {
    /** The plugin that reads the book's file, or null for a missing book or an unknown format. */
    public static FormatPlugin getPlugin(PluginCollection collection, Book book) {
        return book != null ? collection.getPlugin(book.File) : null;
    }
}
