/*
 * Two callbacks: one carries the new connection's snapshot, the other none.
 */
package cn.com.teldadex.dz.utils.network;

/**
 * 网络状态监听, 通过NetworkStateReceiver.addListener注册
 */
public interface ConnectivityListener {

    void onConnectivityChanged(ConnectivityInfo connectivityInfo);

    void onConnectivityLost();
}
