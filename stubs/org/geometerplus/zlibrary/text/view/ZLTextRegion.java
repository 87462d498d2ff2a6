// Stand-in for the FBReader engine's text region; only the Soul type (what identifies a region) is used.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextRegion {
    private ZLTextRegion() {
    }

    public static abstract class Soul {
    }
}
