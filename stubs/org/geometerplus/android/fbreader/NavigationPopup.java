// Stand-in for the FBReader engine's page navigation panel (state only, see PopupPanel).
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

final class NavigationPopup extends PopupPanel {
    NavigationPopup(FBReaderApp fbreader) {
        super(fbreader);
    }

    @Override
    public String getId() {
        return "NavigationPopup";
    }

    void runNavigation() {
        Application.showPopup(getId());
    }
}
