// Stand-in for the FBReader engine's "selectionShowPanel" action: shows the selection panel.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class SelectionShowPanelAction extends FBAndroidAction {
    SelectionShowPanelAction(IReader reader, FBReaderApp fbreader) {
        super(reader, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.IShowSelectionPanel();
    }
}
