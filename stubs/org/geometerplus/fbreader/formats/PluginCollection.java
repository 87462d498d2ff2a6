// Stand-in for the FBReader engine's format plugins: this stand-in reads EPUB only.
package org.geometerplus.fbreader.formats;

import java.io.File;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class PluginCollection {
    private static final PluginCollection ourInstance = new PluginCollection();
    private final FormatPlugin myEpubPlugin = new FormatPlugin();

    public static PluginCollection Instance(File systemInfo) {
        return ourInstance;
    }

    public FormatPlugin getPlugin(ZLFile file) {
        return file.getPath().toLowerCase().endsWith(".epub") ? myEpubPlugin : null;
    }
}
