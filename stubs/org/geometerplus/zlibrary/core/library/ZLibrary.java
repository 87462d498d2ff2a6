// Stand-in for the FBReader engine's platform library: the one instance set up at application start.
package org.geometerplus.zlibrary.core.library;

public abstract class ZLibrary {
    private static ZLibrary ourImplementation;

    public static ZLibrary Instance() {
        return ourImplementation;
    }

    protected ZLibrary() {
        ourImplementation = this;
    }

    public abstract boolean supportsAllOrientations();

    public abstract int getDisplayDPI();
}
