// Stand-in for the FBReader engine's colour value (an ARGB int).
package org.geometerplus.zlibrary.core.util;

public final class ZLColor {
    private final int myValue;

    public ZLColor(int argb) {
        myValue = argb;
    }

    public int intValue() {
        return myValue;
    }
}
