// Stand-in for the FBReader engine's widget interface: the screen element that draws the current view.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewWidget {
    void repaint();
}
