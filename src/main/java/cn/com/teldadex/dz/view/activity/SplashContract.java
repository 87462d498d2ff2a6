package cn.com.teldadex.dz.view.activity;

/**
 * Contract between the splash screen and its presenter.
 */
public interface SplashContract {

    interface PermissionView {

        void showStoragePermissionDialog(String title, String message);

        void showSplashImg();

        void jumpToSettings();
    }
}
