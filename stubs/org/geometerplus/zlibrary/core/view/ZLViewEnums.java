// Stand-in for the FBReader engine's view enums: which page, and which way a page turns.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewEnums {
    enum PageIndex {
        previous, current, next
    }

    enum Direction {
        leftToRight, rightToLeft
    }
}
