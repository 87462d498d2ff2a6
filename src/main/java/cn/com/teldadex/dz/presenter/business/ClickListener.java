/*
 * Callback contract that tells a single tap from a double tap on a View.
 */
package cn.com.teldadex.dz.presenter.business;

import android.view.View;

public interface ClickListener {
    void OnSingleClick(View v);
    void OnDoubleClick(View v);
}
