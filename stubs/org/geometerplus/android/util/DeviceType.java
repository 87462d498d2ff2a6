// Stand-in for the FBReader engine's device kind: a plain Android device.
package org.geometerplus.android.util;

public enum DeviceType {
    GENERIC;

    public static DeviceType Instance() {
        return GENERIC;
    }

    /** A plain Android device has the system search dialog. */
    public boolean hasStandardSearchDialog() {
        return true;
    }
}
