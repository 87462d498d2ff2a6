// Stand-in for the FBReader engine's "selectionHidePanel" action: hides the selection panel.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class SelectionHidePanelAction extends FBAndroidAction {
    SelectionHidePanelAction(IReader reader, FBReaderApp fbreader) {
        super(reader, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.IHideSelectionPanel();
    }
}
