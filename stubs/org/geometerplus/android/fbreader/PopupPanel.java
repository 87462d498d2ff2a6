// Stand-in for the FBReader engine's Android popup panel. This stand-in's panels have no views of their own:
// the application records which one is active, and showing or hiding one changes nothing on screen.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

abstract class PopupPanel extends ZLApplication.PopupPanel {
    PopupPanel(FBReaderApp fbreader) {
        super(fbreader);
    }

    /** Shows again the panel that was active when the reader was left. */
    static void restoreVisibilities(FBReaderApp fbreader) {
        final ZLApplication.PopupPanel popup = fbreader.getActivePopup();
        if (popup instanceof PopupPanel) {
            ((PopupPanel) popup).show_();
        }
    }

    /** The reader is stopping: every panel is hidden (the active one is kept to be restored). */
    static void removeAllWindows(FBReaderApp fbreader, Activity activity) {
        final ZLApplication.PopupPanel popup = fbreader.getActivePopup();
        if (popup instanceof PopupPanel) {
            ((PopupPanel) popup).hide_();
        }
    }

    /** The reader screen and the layout the panel belongs to. */
    void setPanelInfo(Fragment fragment, RelativeLayout root) {
    }

    @Override
    protected void show_() {
    }

    @Override
    protected void hide_() {
    }
}
