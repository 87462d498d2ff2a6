/*
 * Declares the calls a presenter of the main screen can make on its view: app bar and trial icon
 * setup, the storage permission flow, services and the network receiver, the tab badge, the logo,
 * a progress dialog, scan results and going home.
 */
package cn.com.teldadex.dz.presenter.impl;

import java.io.File;

/**
 * MVP contract of the main screen: MainActivity implements MainView and MainPresenter drives it.
 */
public interface MainContract {

    interface MainView {
        void initAppBar();

        void initTrialIcon();

        void checkStoragePermission();

        void showPermissionDialog(String title, String message);

        void jumpToSettings(String action, int requestCode);

        void restoreDb();

        void startPushService();

        void registerNetworkReceiver(boolean register);

        void processScanResult();

        void setMyTabBadgeView(int count);

        void updateCheckIsAndroidO();

        void showLogo(File logo);

        void showProgressDialog(boolean show);

        void showScanFail(String msg);

        void goHome();
    }
}
