// Stand-in for the FBReader engine's view: something the widget draws, page by page.
package org.geometerplus.zlibrary.core.view;

public abstract class ZLView implements ZLViewEnums {
    public abstract boolean canScroll(PageIndex pageIndex);
}
