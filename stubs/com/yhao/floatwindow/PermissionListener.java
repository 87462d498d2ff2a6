// Stand-in for com.yhao.floatwindow.PermissionListener (FloatWindow library, not served by a
// registry): told whether the overlay permission lets a float window be shown.
package com.yhao.floatwindow;

public interface PermissionListener {

    void onSuccess();

    void onFail();
}
