/*
 * Host-screen contract that reader actions use in place of a concrete activity;
 * GoToPreviousBookAction, for one, receives it in its constructor. It gives access to the
 * activity, its inflater, resources, focus and UI thread. It also controls brightness, toasts,
 * region outlines and the selection panel, and offers menu, search and navigation triggers, a
 * data-service connection and running actions by code.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.github.johnpersano.supertoasts.SuperActivityToast;

import org.geometerplus.android.fbreader.httpd.DataService;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextRegion;

public interface IReader {
    LayoutInflater getILayoutInflater();

    void setIScreenBrightness(int percent);

    int getIScreenBrightness();

    Activity getIActivity();

    Resources getIResource();

    ZLViewWidget getViewWidget();

    void showToast(SuperActivityToast superActivityToast);

    void hideToast();

    boolean isToastShown();

    void outlineRegion(ZLTextRegion.Soul soul);

    void runAction(String actionCode, Object... params);

    void IShowSelectionPanel();

    void IHideSelectionPanel();

    DataService.Connection getIDataConnection();

    void IRunOnUiThread(Runnable action);

    void IOpenOptionsMenu();

    void IOnSearchRequested();

    void INavigate();

    View getICurrentFocus();
}
