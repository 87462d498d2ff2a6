// Stand-in for com.yhao.floatwindow.ViewStateListener (FloatWindow library, not served by a
// registry): told when a float window moves, shows, hides or goes to the background with the app.
package com.yhao.floatwindow;

public interface ViewStateListener {

    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();
}
