// Stand-in for the FBReader engine's page turning animation: only tells which page a drag leads to.
package org.geometerplus.zlibrary.ui.android.view;

import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public class AnimationProvider {
    private int myStartX;

    void setStart(int x) {
        myStartX = x;
    }

    /** A drag to the left leads to the next page, to the right to the previous one. */
    public ZLViewEnums.PageIndex getPageToScrollTo(int x, int y) {
        if (x < myStartX) {
            return ZLViewEnums.PageIndex.next;
        }
        return x > myStartX ? ZLViewEnums.PageIndex.previous : ZLViewEnums.PageIndex.current;
    }
}
