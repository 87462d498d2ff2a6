// Stand-in for the FBReader engine's application: the current view, the window, the action map and the popups.
package org.geometerplus.zlibrary.core.application;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;

public abstract class ZLApplication {
    private static ZLApplication ourInstance;

    public static ZLApplication Instance() {
        return ourInstance;
    }

    private volatile ZLApplicationWindow myWindow;
    private volatile ZLView myView;
    private final Map<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();
    private final Map<String, PopupPanel> myPopups = new HashMap<String, PopupPanel>();
    private PopupPanel myActivePopup;

    protected ZLApplication() {
        ourInstance = this;
    }

    public final void setWindow(ZLApplicationWindow window) {
        myWindow = window;
    }

    protected final ZLApplicationWindow getWindow() {
        return myWindow;
    }

    public void initWindow() {
        final ZLViewWidget widget = getViewWidget();
        if (widget != null) {
            widget.repaint();
        }
    }

    protected final void setView(ZLView view) {
        myView = view;
        final ZLViewWidget widget = getViewWidget();
        if (widget != null) {
            widget.repaint();
        }
    }

    public final ZLView getCurrentView() {
        return myView;
    }

    public final ZLViewWidget getViewWidget() {
        final ZLApplicationWindow window = myWindow;
        return window != null ? window.getViewWidget() : null;
    }

    public void onWindowClosing() {
    }

    /** No timed tasks run in this stand-in. */
    public void stopTimer() {
    }

    public final void addAction(String actionId, ZLAction action) {
        myIdToActionMap.put(actionId, action);
    }

    public final void removeAction(String actionId) {
        myIdToActionMap.remove(actionId);
    }

    /** An unknown id does nothing. */
    public final void runAction(String actionId, Object... params) {
        final ZLAction action = myIdToActionMap.get(actionId);
        if (action != null && action.isEnabled()) {
            action.run(params);
        }
    }

    public final PopupPanel getPopupById(String id) {
        return myPopups.get(id);
    }

    public final PopupPanel getActivePopup() {
        return myActivePopup;
    }

    public final void showPopup(String id) {
        hideActivePopup();
        myActivePopup = myPopups.get(id);
        if (myActivePopup != null) {
            myActivePopup.show_();
        }
    }

    public final void hideActivePopup() {
        if (myActivePopup != null) {
            myActivePopup.hide_();
            myActivePopup = null;
        }
    }

    public static abstract class ZLAction {
        public boolean isEnabled() {
            return true;
        }

        protected abstract void run(Object... params);
    }

    /** A panel registers itself with the application under its id when it is made. */
    public static abstract class PopupPanel {
        protected final ZLApplication Application;

        protected PopupPanel(ZLApplication application) {
            Application = application;
            application.myPopups.put(getId(), this);
        }

        public abstract String getId();

        protected abstract void show_();

        protected abstract void hide_();
    }

    public interface SynchronousExecutor {
        void execute(Runnable action, Runnable uiPostAction);
    }
}
