/*
 * Reacts to connectivity broadcasts by setting the global AppSettings.isSyncing flag when the
 * network is connected. On any other state it clears the flag and adjusts the shared download
 * manager's tasks on a background thread. Wi-Fi state broadcasts are matched as well, but no state
 * is changed for them.
 */
package cn.com.teldadex.dz.presenter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.presenter.business.BookanDownloadManager;
import cn.com.teldadex.app.utils.LogUtils;

/**
 * 网络状态变化的广播接收器
 */

public final class NetworkBroadCastReciver extends BroadcastReceiver {
    private static final String TAG = NetworkBroadCastReciver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // 监听wifi变化

            intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

        }

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // 监听网络连接，包括wifi和移动数据的打开和关闭。以及连接上可用的连接都会接到监听

            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取当前连接的网络信息
            NetworkInfo activeNetworkInfo = intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = activeNetworkInfo.getState();
            // Only CONNECTED counts as online; connecting, suspended, disconnected and unknown
            // states all go to the offline branch.
            if (NetworkInfo.State.CONNECTED == state) {
                LogUtils.logDebugMessage(TAG + ",有网络连接");
                AppSettings.isSyncing = true;
            } else {
                // 断开网络
                LogUtils.logDebugMessage(TAG + ",无网络连接");
                AppSettings.isSyncing = false;
                // 在后台线程中处理下载任务
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BookanDownloadManager.getInstance().resumeAllImages();
                        BookanDownloadManager.getInstance().pauseAllPapers();
                        BookanDownloadManager.getInstance().pauseAllEpubs();
                        BookanDownloadManager.getInstance().stopAll();
                    }
                }).start();

            }
        }
    }
}
