// Stand-in for com.yhao.floatwindow.IFloatWindow (FloatWindow library, not served by a registry):
// one float window, shown over the app through WindowManager.
package com.yhao.floatwindow;

import android.view.View;

public abstract class IFloatWindow {

    public abstract void show();

    public abstract void hide();

    public abstract boolean isShowing();

    public abstract View getView();

    public abstract void updateX(int x);

    // screenType 0 takes the ratio of the screen width, 1 of the screen height.
    public abstract void updateY(int screenType, float ratio);
}
